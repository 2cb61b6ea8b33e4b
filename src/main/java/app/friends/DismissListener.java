/*
 * On a context callback, lets the header view handle dismissal when one exists, shows the
 * activity's bottom navigation, then nulls the panel's dismissListener field.
 */
package app.friends;

import android.content.Context;

import app.listeners.ContextListener;

public class DismissListener implements ContextListener {

    public final EventListPanel owner;

    public DismissListener(EventListPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onContext(Context sender) {
        if (owner.headerView != null) {
            owner.headerView.onDismiss();
        }
        owner.activity.showBottomNav();
        owner.dismissListener = null;
    }
}
