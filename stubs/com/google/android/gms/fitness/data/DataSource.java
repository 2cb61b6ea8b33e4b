// Stand-in for com.google.android.gms.fitness.data.DataSource (Google Fit, not served): where a
// read takes its points from. Here every source of a data type reads that type's stored points.
package com.google.android.gms.fitness.data;

public final class DataSource {
    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;

    private DataSource(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static final class Builder {
        private DataType dataType;
        private int type = -1;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Checks the name but keeps none, unlike Fit, where it becomes the source's stream name.
         */
        public Builder setStreamName(String streamName) {
            if (streamName == null) {
                throw new IllegalArgumentException("Must specify a valid stream name");
            }
            return this;
        }

        /**
         * Ignored here; Fit records it as the source's application.
         */
        public Builder setAppPackageName(String appPackageName) {
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            if (type < 0) {
                throw new IllegalStateException("Must set data source type");
            }
            return new DataSource(dataType);
        }
    }
}
