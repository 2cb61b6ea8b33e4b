// Stand-in for com.google.android.gms.fitness.request.DataReadRequest (Google Fit, not served):
// an aggregated read over a time range, bucketed by time or by activity type.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final List<DataType> inputTypes;
    private final List<DataType> aggregateTypes;
    private final int bucketType;
    private final long bucketDurationMillis;
    private final long startMillis;
    private final long endMillis;

    private DataReadRequest(Builder builder) {
        this.inputTypes = Collections.unmodifiableList(builder.inputTypes);
        this.aggregateTypes = Collections.unmodifiableList(builder.aggregateTypes);
        this.bucketType = builder.bucketType;
        this.bucketDurationMillis = builder.bucketDurationMillis;
        this.startMillis = builder.startMillis;
        this.endMillis = builder.endMillis;
    }

    /** The stored type each aggregate is computed from, in the order of getAggregatedDataTypes. */
    public List<DataType> getAggregatedDataSourceTypes() {
        return inputTypes;
    }

    public List<DataType> getAggregatedDataTypes() {
        return aggregateTypes;
    }

    /** Bucket.TYPE_TIME or Bucket.TYPE_ACTIVITY_TYPE. */
    public int getBucketType() {
        return bucketType;
    }

    /** The length of a time bucket, or the shortest segment an activity bucket counts. */
    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketDurationMillis, TimeUnit.MILLISECONDS);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final List<DataType> inputTypes = new ArrayList<>();
        private final List<DataType> aggregateTypes = new ArrayList<>();
        private int bucketType;
        private long bucketDurationMillis;
        private long startMillis;
        private long endMillis;

        public Builder aggregate(DataSource dataSource, DataType outputDataType) {
            return aggregate(dataSource.getDataType(), outputDataType);
        }

        /**
         * Pairs any input with any output, unlike Fit, which rejects an output type that is not an
         * aggregate of the input.
         */
        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            inputTypes.add(inputDataType);
            aggregateTypes.add(outputDataType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            setBucketing(1, duration, timeUnit);
            return this;
        }

        public Builder bucketByActivityType(int minDuration, TimeUnit timeUnit) {
            setBucketing(3, minDuration, timeUnit);
            return this;
        }

        private void setBucketing(int type, int duration, TimeUnit timeUnit) {
            if (bucketType != 0) {
                throw new IllegalArgumentException("Bucketing strategy already set to " + bucketType);
            }
            if (duration <= 0) {
                throw new IllegalArgumentException("Must specify a valid minimum duration: " + duration);
            }
            bucketType = type;
            bucketDurationMillis = timeUnit.toMillis(duration);
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            if (startMillis <= 0 || endMillis <= startMillis) {
                throw new IllegalStateException("Invalid start time: " + startMillis + ", end time: " + endMillis);
            }
            if (aggregateTypes.isEmpty() || bucketType == 0) {
                throw new IllegalStateException("Must specify an aggregate with a bucketing strategy");
            }
            return new DataReadRequest(this);
        }
    }
}
