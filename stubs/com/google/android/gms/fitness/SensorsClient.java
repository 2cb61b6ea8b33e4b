// Stand-in for com.google.android.gms.fitness.SensorsClient (Google Fit, not served): a listener
// gets each point that FitnessStore receives for the requested data type.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SensorsClient {
    SensorsClient() {
    }

    public Task<Void> add(SensorRequest request, OnDataPointListener listener) {
        FitnessStore.addSensorListener(request.getDataType(), listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> remove(OnDataPointListener listener) {
        return Tasks.forResult(FitnessStore.removeSensorListener(listener));
    }
}
