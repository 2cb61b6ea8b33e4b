// Stand-in for com.google.android.gms.fitness.request.SensorRequest (Google Fit, not served): the
// data type a live listener wants.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class SensorRequest {
    private final DataType dataType;

    private SensorRequest(Builder builder) {
        this.dataType = builder.dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static final class Builder {
        private DataType dataType;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /**
         * The rate is dropped here, unlike Fit, which uses it as the listener's sampling interval.
         */
        public Builder setSamplingRate(long interval, TimeUnit unit) {
            return this;
        }

        public SensorRequest build() {
            if (dataType == null) {
                throw new IllegalStateException("Must call setDataSource() or setDataType()");
            }
            return new SensorRequest(this);
        }
    }
}
