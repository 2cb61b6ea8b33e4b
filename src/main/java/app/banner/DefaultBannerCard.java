package app.banner;

/**
 * Class to display a default banner card.
 *
 */
public class DefaultBannerCard extends BannerCard {

    /**
     * Constructor for default banner card.
     * @param manager banner manager controlling banners
     * @param message banner message to show
     * @param listener dismiss listener for the card
     */
    public DefaultBannerCard(BannerManager manager, BannerMessage message, BannerManager.DismissListener listener) {
        // createExtraView is not overridden, so this card shows only the icon and the text.
        super(manager, message, listener);
    }
}
