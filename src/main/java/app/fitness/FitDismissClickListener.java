/*
 * Single shared click listener that closes its dialog whatever value arrives in which.
 */
package app.fitness;

import android.content.DialogInterface;

public final class FitDismissClickListener implements DialogInterface.OnClickListener {
    public static final FitDismissClickListener instance = new FitDismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
