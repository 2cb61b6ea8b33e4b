/*
 * Shared dialog click listener that dismisses the dialog it is attached to, whichever button was
 * pressed.
 */
package app.fitness;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
