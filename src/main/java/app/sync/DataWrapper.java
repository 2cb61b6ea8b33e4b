/*
 * Holds a Fitness DataSource in a public final field so it can be passed where a DataCallback is
 * expected.
 */
package app.sync;

import com.google.android.gms.fitness.data.DataSource;

import app.data.DataCallback;

public class DataWrapper implements DataCallback {
    public final DataSource wrapped;

    public DataWrapper(final DataSource wrapped) {
        this.wrapped = wrapped;
    }
}
