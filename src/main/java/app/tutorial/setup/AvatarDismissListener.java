/*
 * Clears the page's name-dialog field when the dialog it is attached to is dismissed, so the field
 * no longer points at a closed dialog.
 */
package app.tutorial.setup;

import android.content.DialogInterface;

public class AvatarDismissListener implements DialogInterface.OnDismissListener {
    public final PersonalizePage page;

    public AvatarDismissListener(PersonalizePage page) {
        this.page = page;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        page.nameDialog = null;
    }
}
