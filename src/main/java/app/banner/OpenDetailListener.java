/*
 * Removes the card immediately and opens the badges screen for the tile's kind; the card id is
 * ignored.
 */
package app.banner;

import app.model.workout.Tile;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;

public final class OpenDetailListener implements BannerManager.DismissListener
{
    public final Tile item;
    public final BaseToolbarActivity itemRef;
    public final BannerManager manager;

    public OpenDetailListener(BannerManager manager, BaseToolbarActivity itemRef, Tile item)
    {
        this.manager = manager;
        this.itemRef = itemRef;
        this.item = item;
    }

    @Override
    public void onDismissed(int id)
    {
        // Drops the card during the hide animation that the click started; the later removeCard
        // then finds nothing to remove.
        manager.removeCard();
        AppNavigator.getInstance().openBadges(itemRef, item.kind);
    }
}
