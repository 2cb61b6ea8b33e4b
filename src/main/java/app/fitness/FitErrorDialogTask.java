/*
 * Shows a non-cancelable alert about a failed Google Fit steps and distance request on
 * AppNavigator's current activity; its OK button closes it through FitDismissClickListener's
 * shared instance.
 */
package app.fitness;

import android.app.AlertDialog;

import app.navigation.AppNavigator;

public final class FitErrorDialogTask implements Runnable {
    public static final FitErrorDialogTask instance = new FitErrorDialogTask();

    @Override
    public final void run() {
        AppNavigator core = AppNavigator.getInstance();
        new AlertDialog.Builder(core.currentActivity).setCancelable(false).setTitle("Error").setMessage("Error requesting steps and distance from Google Fit.").setPositiveButton("OK", FitDismissClickListener.instance).create().show();
    }
}
