package app.banner;

import app.calendar.model.Tile;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;

/**
 * Opens the chat for the tile's remoteId with the flag set to true; the card id is ignored.
 */
public final class MarkReadListener implements BannerManager.DismissListener
{
    public final Tile item;
    public final BaseToolbarActivity itemRef;

    public MarkReadListener(BaseToolbarActivity appRef, Tile item)
    {
        this.itemRef = appRef;
        this.item = item;
    }

    @Override
    public void onDismissed(int id)
    {
        AppNavigator.getInstance().openChat(itemRef, item.remoteId, true);
    }
}
