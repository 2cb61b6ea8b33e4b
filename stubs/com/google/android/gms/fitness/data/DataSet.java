// Stand-in for com.google.android.gms.fitness.data.DataSet (Google Fit, not served): the points of
// one data type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    public DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public void add(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }
}
