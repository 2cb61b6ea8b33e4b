// Stand-in for com.google.android.gms.fitness.data.Bucket (Google Fit, not served): the aggregated
// data sets of one time window or one activity.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Bucket {
    public static final int TYPE_TIME = 1;
    public static final int TYPE_ACTIVITY_TYPE = 3;

    private final long startMillis;
    private final List<DataSet> dataSets;

    public Bucket(long startMillis, List<DataSet> dataSets) {
        this.startMillis = startMillis;
        this.dataSets = dataSets;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
