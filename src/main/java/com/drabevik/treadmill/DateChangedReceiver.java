/*
 * On a received broadcast, refreshes the shared calendar source only when it reports a day change,
 * so repeated broadcasts within one day leave it untouched.
 */
package com.drabevik.treadmill;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.navigation.AppNavigator;
import app.imaging.util.MediaHelper;

public class DateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MediaHelper.calendarSource.hasDayChanged()){
            MediaHelper.calendarSource.refresh();
            Activity activity = AppNavigator.getInstance().currentActivity;
        }
    }
}
