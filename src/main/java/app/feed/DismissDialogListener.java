/*
 * Dialog button handler that only dismisses the dialog.
 */
package app.feed;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(BadgePagerAdapter badgePagerAdapter) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
