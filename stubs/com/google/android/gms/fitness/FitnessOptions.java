// Stand-in for com.google.android.gms.fitness.FitnessOptions (Google Fit, not served): the data
// types an app asks to read, which the local account of the sign-in stand-in always grants.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.fitness.data.DataType;

public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;

    private FitnessOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder addDataType(DataType dataType, int access) {
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions();
        }
    }
}
