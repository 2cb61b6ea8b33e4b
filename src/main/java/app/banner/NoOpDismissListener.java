/*
 * Dismiss listener for banners whose click should only hide the card.
 */
package app.banner;

public final class NoOpDismissListener implements BannerManager.DismissListener
{

    @Override
    public void onDismissed(int id)
    {
        // nothing to do
    }
}
