package app.banner;

import app.calendar.model.Tile;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;

/**
 * Opens the mutual friend screen from the tile's remoteId, image, name and activityLevel; the card id
 * is ignored.
 */
public final class CoverActionListener implements BannerManager.DismissListener
{
    public final Tile item;
    public final BaseToolbarActivity itemRef;

    public CoverActionListener(BaseToolbarActivity appRef, Tile item)
    {
        this.itemRef = appRef;
        this.item = item;
    }

    @Override
    public void onDismissed(int id)
    {
        AppNavigator.getInstance()
                .openMutualFriend(itemRef, item.remoteId, item.getImage(), item.name, item.activityLevel, false, false);
    }
}
