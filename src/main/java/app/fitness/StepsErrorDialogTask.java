/*
 * Runnable that shows a non-cancelable Google Fit steps and distance error alert on AppNavigator's
 * current activity; its OK button closes it through DismissClickListener's shared instance.
 */
package app.fitness;

import android.app.AlertDialog;

import app.navigation.AppNavigator;

public final class StepsErrorDialogTask implements Runnable {
    public static final StepsErrorDialogTask instance = new StepsErrorDialogTask();

    @Override
    public final void run() {
        AppNavigator core = AppNavigator.getInstance();
        new AlertDialog.Builder(core.currentActivity).setCancelable(false).setTitle("Error").setMessage("Error requesting steps and distance from Google Fit.").setPositiveButton("OK", DismissClickListener.instance).create().show();
    }
}
