/*
 * Opens the profile for the stored item id when a card is clicked; the card id passed in is
 * ignored.
 */
package app.banner;

import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;

public final class ItemRemoveListener implements BannerManager.DismissListener
{
    public final BaseToolbarActivity itemRef;
    public final long itemId;

    public ItemRemoveListener(BaseToolbarActivity appRef, long itemId)
    {
        this.itemRef = appRef;
        this.itemId = itemId;
    }

    @Override
    public void onDismissed(int id)
    {
        AppNavigator.getInstance().openProfile(itemRef, itemId);
    }
}
