package app.calendar;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the leaderboard row's interstitial: it is shown as soon as it has loaded.
 */
public class NativeAdListener extends AdListener {
	public final FriendsTimelineRow row;

	public NativeAdListener(FriendsTimelineRow row) {
		this.row = row;
	}

	@Override
	public void onAdLoaded() {
		if (row.interstitialAd != null && row.interstitialAd.isLoaded()) {
			row.interstitialAd.show();
		}
	}
}
