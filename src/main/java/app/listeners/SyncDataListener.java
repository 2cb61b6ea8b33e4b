/*
 * Callback that receives a list of workout samples (code 6).
 */
package app.listeners;

import java.util.ArrayList;

import app.model.workout.Sample;

public interface SyncDataListener {
    void onList(ArrayList<Sample> samples);
}
