package app.calendar;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.drabevik.treadmill.screens.main.MainActivity;

import app.imaging.util.MediaHelper;

/**
 * Once the ads SDK has initialised, loads one native ad for the leaderboard row. When it arrives
 * the row keeps it, marks the ad slot as showing and binds its items again, which puts the ad into
 * a side cell.
 */
public class NativeAdLoader implements OnInitializationCompleteListener, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
	public final FriendsTimelineRow row;
	public final MainActivity activity;

	public NativeAdLoader(FriendsTimelineRow row, MainActivity activity) {
		this.row = row;
		this.activity = activity;
	}

	@Override
	public void onInitializationComplete(InitializationStatus status) {
		AdLoader loader = new AdLoader.Builder(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
				.forUnifiedNativeAd(this)
				.build();
		AdRequest.Builder builder = new AdRequest.Builder();
		if (!MediaHelper.isAnalyticsEnabledByUser(activity)) {
			// The AdMob extra "npa"="1" requests non-personalized ads, as for the interstitial.
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		loader.loadAd(builder.build());
	}

	@Override
	public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
		row.nativeAd = ad;
		row.adShowing = true;
		if (row.items != null) {
			row.setItems(row.items);
		}
	}
}
