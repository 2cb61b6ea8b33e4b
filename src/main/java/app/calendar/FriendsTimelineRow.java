/*
 * Builds a three-cell horizontal row that shows the current user's place in a score ranking, with
 * the neighbours ranked just above and below, and loads ads for the row. setItems locates the
 * user's entry, fills the side cells through bindCell, and puts an invite card or the held native
 * ad into an empty side. Tapping a side cell opens that neighbour's profile. loadAd, called from
 * the constructor, starts or joins ads SDK setup with a NativeAdLoader given this row, and on some
 * app resumes also requests an interstitial.
 */
package app.calendar;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.model.ScoreItem;
import app.calendar.model.Tile;
import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.util.AppUtils;

import d.f.b.c.h.a.cg2;
import d.f.b.c.h.a.fk;
import d.f.b.c.h.a.pi2;
import d.f.b.c.h.a.qa;
import d.f.b.c.h.a.ri2;
import d.f.b.c.h.a.si2;
import d.f.b.c.h.a.ui2;
import d.f.b.c.h.a.wa;

import java.util.ArrayList;

public class FriendsTimelineRow extends LinearLayout {
	
	public final DisplayHelper metrics;
	public BadgeImageView previousCell, currentCell, nextCell;
	public MainActivity activity;
	public ArrayList<ScoreItem> items;
	/**
	 * Position of the current user's entry in items, or -1 when absent; the neighbour click
	 * listeners read items at this index plus or minus one.
	 */
	public int selectedIndex = -1;
	/**
	 * Guards against starting a second loader while one is pending.
	 */
	public boolean adLoading = false;
	/**
	 * When set, setItems keeps a free side cell visible to hold nativeAd instead of hiding it.
	 */
	public boolean adShowing = false;
	public d.f.b.c.a.k interstitialAd;
	public d.f.b.c.a.t.l nativeAd= null;
	
	public OnClickListener nextClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Relies on setItems having bound this cell, which it does only when selectedIndex + 1
			// is a valid index.
			AppNavigator.getInstance().openProfileWithTransition(activity, items.get(selectedIndex + 1).user.remoteId, ((BadgeImageView)v).getImageView());
		}
	};
	
	public OnClickListener previousClickListener = new OnClickListener() {
		public void onClick(View v) {
			AppNavigator.getInstance().openProfileWithTransition(activity, items.get(selectedIndex - 1).user.remoteId, ((BadgeImageView)v).getImageView());
		}
	};
	
	public OnClickListener inviteClickListener = new OnClickListener() {
		public void onClick(View v) {
			MediaHelper.friendsStore.shareInvite(getContext());
			AppNavigator.getInstance().logEventWithParam("friends_invite_sent", "source", "timeline_add");
		}
	};
	
	public FriendsTimelineRow(MainActivity activity2) {
		super(activity2);
		activity = activity2;
		setOrientation(HORIZONTAL);
		metrics = AppNavigator.getInstance().imageCache;
		// Both side cells share this config with an 80dp image, while the centre cell gets 100dp
		// so the user's own picture is larger.
		final BadgeImageView.Options config = new BadgeImageView.Options();
		config.centered = true;
		config.imageSize = metrics.dp(80);
		config.outerWidth = metrics.dp(100);
		config.primaryTextColor = Color.WHITE;
		config.primaryTextSize = 14;
		config.secondaryTextColor = Color.WHITE;
		config.secondaryTextSize = 14;
		config.strokeWidth = metrics.dp(2);
		config.margin = metrics.dp(3);
		config.accentColor = 0xFF07396A;
		config.dividerColor = Color.WHITE;
		config.indicatorRadius = metrics.dp(15);
		config.badgeSize = metrics.dp(23);
		config.strokeWidth = metrics.dp(2);
		config.backgroundColor = Color.WHITE;
		previousCell = new BadgeImageView(activity2, config);
		
		// Zero width with weights 0.33, 0.33 and 0.34 splits the row into roughly equal thirds;
		// bottom gravity lines up the smaller side images with the larger centre one.
		LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpLeft.weight = 0.33f;
        lpLeft.gravity = Gravity.BOTTOM;
        previousCell.setLayoutParams(lpLeft);
        // Side cells stay hidden until setItems decides what they show.
        previousCell.setVisibility(View.INVISIBLE);
		addView(previousCell);
		
		final BadgeImageView.Options config1 = new BadgeImageView.Options();
		config1.centered = true;
		config1.imageSize = metrics.dp(100);
		config1.outerWidth = metrics.dp(100);
		config1.primaryTextColor = Color.WHITE;
		config1.primaryTextSize = 14;
		config1.secondaryTextColor = Color.WHITE;
		config1.secondaryTextSize = 14;
		config1.strokeWidth = metrics.dp(2);
		config1.margin = metrics.dp(3);
		config1.accentColor = 0xFF07396A;
		config1.dividerColor = Color.WHITE;
		config1.indicatorRadius = metrics.dp(15);
		config1.badgeSize = metrics.dp(23);
		config1.strokeWidth = metrics.dp(2);
		config1.backgroundColor = Color.WHITE;
		currentCell = new BadgeImageView(activity2, config1);
		LinearLayout.LayoutParams lpCurrent = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpCurrent.weight = 0.33f;
        lpCurrent.gravity = Gravity.BOTTOM;
        currentCell.setLayoutParams(lpCurrent);
		currentCell.setOnClickListener(new ScreenClickListener(this, activity));
		currentCell.showBadge();
		addView(currentCell);
		
		nextCell = new BadgeImageView(activity2, config);
		LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpRight.weight = 0.34f;
        lpRight.gravity = Gravity.BOTTOM;
        nextCell.setLayoutParams(lpRight);
        nextCell.setVisibility(View.INVISIBLE);
        addView(nextCell);
		
		loadAd();
	}
	
    /**
     * Fills one cell from an entry: the picture, the rank as index + 1 with the first name, then
     * either the raw step count (for localId 1) or the difference from selectedScore.
     */
    public final void bindCell(ScoreItem item, BadgeImageView cell, int index, int selectedScore) {
		Tile todayTile = item.user;
		int score = item.steps;
		int scoreDelta = score - selectedScore;
		cell.setImage(todayTile.getImage());
		// Only the first whitespace-separated word of the trimmed name is shown; e.g. " Ann Lee "
		// at index 2 becomes "3. Ann". An empty name splits to one empty string.
		String[] nameParts = todayTile.name.trim().split("\\s+");
		cell.setPrimaryText((index + 1) + ". " + (nameParts.length > 0 ? nameParts[0] : todayTile.name));
		
		if (todayTile.localId == 1) {
			cell.setImageTransitionName(null);
			cell.setSecondaryText(getContext().getString(R.string.x_steps_lowercase, AppUtils.formatNumber(item.steps)));
		} else {
			// A "+" is prefixed only when the delta is zero or positive; e.g. 6000 steps against
			// 5200 gives "+" followed by 800 formatted.
			cell.setSecondaryText((scoreDelta >= 0 ? "+" : "") + AppUtils.formatNumber(scoreDelta));
			// The transition name is built from name and localId, while the localId 1 entry has it
			// cleared.
			cell.setImageTransitionName(todayTile.name + todayTile.localId);
		}
	}
    
	/**
	 * Does nothing until analytics consent has been requested. Without a purchase, it starts a
	 * native ad load at most once and may request an interstitial; after a purchase, it clears all
	 * ad state so setItems stops showing ads.
	 */
	public void loadAd() {
		if (MediaHelper.isAnalyticsConsentRequested(activity)) {
			if (!activity.inAppBought) {
				if (!adLoading) {
					adLoading = true;
					NativeAdLoader adLoader = new NativeAdLoader(this, activity);
					// initialize the mobile ads SDK; while it is already initializing, the listener is only queued
					pi2 settingManager = pi2.e();
					// Checking the flags and queueing happen under one lock, so two callers cannot
					// both start setup; a finished setup calls onInitializationComplete on the
					// loader immediately instead of queueing it.
					synchronized (settingManager.b) {
						if (settingManager.d_4) {
							pi2.e().a.add(adLoader);
						} else if (settingManager.e) {
							adLoader.onInitializationComplete(settingManager.a());
						} else {
							settingManager.d_4 = true;
							pi2.e().a.add(adLoader);
							if (activity == null) {
								throw new IllegalArgumentException("Context cannot be null.");
							}
							try {
								if (qa.b == null) {
									qa.b = new qa();
								}
								qa.b.a(activity, null);
								settingManager.d(activity);
								settingManager.c.M0(settingManager.new a(null));
								settingManager.c.B5(new wa());
								settingManager.c.initialize();
								settingManager.c.A7(null, new d.f.b.c.e.d_2<>(new si2(settingManager, activity)));
								d.f.b.c.h.a.l0.a(activity);
								d.f.b.c.h.a.y<Boolean> initFlag = d.f.b.c.h.a.l0.R2;
								if (!cg2.j.f.a(initFlag).booleanValue() && !settingManager.b().endsWith("0")) {
									d.f.b.c.d.i.Z2("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
									settingManager.h = new ui2(settingManager);
									fk.b.post(new ri2(settingManager, adLoader));
								}
							} catch (RemoteException e) {
								// A RemoteException is only logged and adLoading stays true, so
								// later loadAd calls on this row start no new loader.
								d.f.b.c.d.i.O2("MobileAdsSettingManager initialization failed", e);
							}
						}
					}
				}
				final MainActivity acv = activity;
				// Runs even when a loader is already pending. An interstitial is requested on
				// resume counts 8, 12, 16 and so on: 4 is below the minimum of 5, and 5 to 7 are
				// not multiples of 4.
				int appOpenCount = MediaHelper.getAppResumeCount(acv);
				if (appOpenCount >= 5 && (appOpenCount % 4) == 0) {
					interstitialAd = new d.f.b.c.a.k(acv);
					interstitialAd.c("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
					interstitialAd.b(new NativeAdListener(this));
					d.f.b.c.a.d_2.a adBuilder = new d.f.b.c.a.d_2.a();
					// Without the user's analytics opt-in, the AdMob extra npa=1 asks for
					// non-personalized ads.
					if (!MediaHelper.isAnalyticsEnabledByUser(acv)) {
						Bundle extras = new Bundle();
						extras.putString("npa", "1");
						adBuilder.a(AdMobAdapter.class, extras);
					}
					d.f.b.c.a.d_2 adRequest = new d.f.b.c.a.d_2(adBuilder);
					interstitialAd.a(adRequest);
				}
			} else {
				// After a purchase, the ad flags and the held native ad are cleared so setItems
				// stops placing an ad.
				adLoading = false;
				nativeAd = null;
				adShowing = false;
			}
		}
	}
	
	
	/**
	 * Picks the entries around the current user: the left cell shows the one ranked above, the
	 * centre shows the user, and the right shows the one below. An empty list, or a list without
	 * the user, hides all three cells.
	 */
	public void setItems(ArrayList<ScoreItem> items) {
		previousCell.setVisibility(View.VISIBLE);
		currentCell.setVisibility(View.VISIBLE);
		nextCell.setVisibility(View.VISIBLE);
		this.items = items;
		if (items.size() > 0) {
			Tile today = MediaHelper.friendsStore.getSelfFriend();
			ScoreItem selectedItem = null;
			selectedIndex = -1;
			for (ScoreItem item : items) {
				// Matching is by localId against the self entry, and the first match wins.
				if (item.user.localId == today.localId) {
					selectedItem = item;
					selectedIndex  = items.indexOf(item);
					break;
				}
			}
			
			if (selectedIndex == -1) {
				previousCell.setVisibility(View.INVISIBLE);
				currentCell.setVisibility(View.INVISIBLE);
				nextCell.setVisibility(View.INVISIBLE);
				return;
			}
			
			int selectedScore = items.get(selectedIndex).steps;
			boolean emptyLeft = false;
			
			// The ad slot is the left cell when that cell has no neighbour to show; otherwise it
			// is handed to the right cell.
			BadgeImageView precedingCell = previousCell;
			int index = selectedIndex - 1;
			if (index >= 0 && index < items.size()) {
				precedingCell = nextCell;
				previousCell.setNativeAd(null);
				ScoreItem item = items.get(index);
				bindCell(item, previousCell, index, selectedScore);
				previousCell.setOnClickListener(previousClickListener);
			} else {
				// With an ad showing, the empty left cell stays visible so the adShowing block
				// below can fill it.
				if (!adShowing)
					previousCell.setVisibility(View.INVISIBLE);
				emptyLeft = true;
			}


			final BadgeImageView centerCell = currentCell;
			bindCell(selectedItem, centerCell, selectedIndex, selectedIndex);
			
			index = selectedIndex + 1;
			if (index >= 0 && index < items.size()) {
				nextCell.setNativeAd(null);
				ScoreItem item = items.get(index);
				bindCell(item, nextCell, index, selectedScore);
				nextCell.setOnClickListener(nextClickListener);
			} else if (emptyLeft) {
				nextCell.setNativeAd(null);
				nextCell.setPrimaryText(activity.getString(R.string.add_friends));
				nextCell.setSecondaryText(null);
				nextCell.setImage(((BitmapDrawable)metrics.getDrawable(R.drawable.timeline_invite_friends)).getBitmap());
				nextCell.setOnClickListener(inviteClickListener);
				nextCell.showBadge();
				nextCell.setOnClickListener(inviteClickListener);
			} else {
				if (!adShowing)
					nextCell.setVisibility(View.INVISIBLE);
			}
			
			// The chosen cell is made visible with the ad, and its secondary text is removed.
			if (adShowing) {
				precedingCell.setVisibility(View.VISIBLE);
				precedingCell.setNativeAd(nativeAd);
				precedingCell.setSecondaryText(null);
				precedingCell.showBadge();
			}
		} else {
			previousCell.setVisibility(View.INVISIBLE);
			currentCell.setVisibility(View.INVISIBLE);
			nextCell.setVisibility(View.INVISIBLE);
		}
	}
}
