// Stand-in for com.google.android.gms.fitness.data.DataPoint (Google Fit, not served): a reading
// of one data type over a time interval.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final Value[] values;
    private long startNanos;
    private long endNanos;

    /**
     * Unlike Google Fit, which builds a point from a data source, this stub takes the data type
     * and interval directly and keeps no source.
     */
    public DataPoint(DataType dataType, long start, long end, TimeUnit unit) {
        this.dataType = dataType;
        this.values = new Value[dataType.getFields().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new Value(dataType.getFields().get(i).getFormat());
        }
        this.startNanos = unit.toNanos(start);
        this.endNanos = unit.toNanos(end);
    }

    public DataType getDataType() {
        return dataType;
    }

    public Value getValue(Field field) {
        int index = dataType.indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field + " not a field of " + dataType);
        }
        return values[index];
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }
}
