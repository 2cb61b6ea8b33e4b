/*
 * Handles taps on the bottom navigation menu: a tap on the already selected item goes to the
 * reselect callback, and each other handled item toggles a tab through the main activity's screen
 * controller, hiding that tab if it is current and showing it otherwise. The settings tab is built
 * on its first opening; its whole view tree is assembled here inside a ScrollView placed between
 * the app bar and the bottom navigation, and the resulting SettingsScreen is kept on the
 * controller so later taps only re-show it. State carried between taps lives on the BottomNavView
 * and in the controller's currentTab and settingsScreen fields.
 */
package app.ui.settings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.facebook.AccessToken;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingConstants;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingTimeoutCallback;
import com.android.billingclient.api.Sku;
import com.android.billingclient.api.SkuDetailsRequest;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.core.billing.BillingLog;
import app.imaging.util.MediaHelper;
import app.friends.IntentClickListener;
import app.friends.SettingsScreen;
import app.layout.LayoutHelper;
import app.purchase.PurchaseManager;
import app.purchase.SkuDetailsListener;
import app.review.listeners.TabController;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class NavItemListener implements MenuBuilder.Callback {
	/**
	 * Source of the reselect callback, the selected item id and the item listener; all are read
	 * anew on every tap.
	 */
	public final BottomNavView bottomNav;

	/**
	 * Returns true for a reselect, or when a listener exists but the item id matches no case;
	 * returns false when a case handled the tap or when no listener is set.
	 */
	@Override
	public boolean onMenuItemSelected(MenuBuilder builder, MenuItem item) {
		// Loop index for the SKU list built in the settings branch, declared here because it is
		// only assigned there.
		int que;
		// A reselect is reported only when a reselect callback is set and the tapped id equals the
		// current selection; the item listener is then skipped entirely.
		if (this.bottomNav.itemSelectedCallback != null && item.getItemId() == this.bottomNav.getSelectedItemId()) {
			this.bottomNav.itemSelectedCallback.onNavigationItemReselected(item);
			return true;
		}
		// Every case casts this listener to MainActivity.MainActivityNavCallback, so any other
		// listener type fails with a ClassCastException on a handled id.
		BottomNavView.BottomNavItemListener listener = this.bottomNav.itemListener;
		if (listener != null) {
        	boolean ret = true;
        	// Each case compares currentTab with its own tab index (4, 6, 5, 7 or 3): if equal,
        	// that tab is hidden, so tapping the current item's tab closes it instead of reopening
        	// it.
        	switch (item.getItemId()) {
        		case R.id.action_activity:
        			TabController ctrl0 = ((MainActivity.MainActivityNavCallback)listener).activity.screenController;
        			if(ctrl0.currentTab == 4) {
        				ctrl0.hideScreen(4);
        			} else {
        				ctrl0.showDashboard(-1L);
        			}
        			break;
        		case R.id.action_profile:
        			TabController ctrl1 = ((MainActivity.MainActivityNavCallback)listener).activity.screenController;
					if (ctrl1.currentTab == 6) {
						ctrl1.hideScreen(6);
					} else {
						ctrl1.showProfile();
					}
					break;
				case R.id.action_leaderboards:
					TabController ctrl2 = ((MainActivity.MainActivityNavCallback)listener).activity.screenController;
					if (ctrl2.currentTab == 5) {
						ctrl2.hideScreen(5);
					} else {
						ctrl2.showTimeline(-1);
					}
					break;
				case R.id.action_settings:
					TabController ctrl3 = ((MainActivity.MainActivityNavCallback)listener).activity.screenController;
					if (ctrl3.currentTab == 7) {
						ctrl3.hideScreen(7);
					} else {
						// A non-null settingsScreen means the view tree already exists, so it is
						// shown again rather than rebuilt.
						if (ctrl3.settingsScreen != null) {
							ctrl3.settingsScreen.show(true);
						} else {
							ScrollView scrollView = new ScrollView(ctrl3.activity);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
							// Rule 3 is RelativeLayout.BELOW and rule 2 is RelativeLayout.ABOVE,
							// so the scroll view fills the space between the app bar and the
							// bottom navigation; both views must be in rootLayout for the rules to
							// resolve.
							lp.addRule(3, R.id.core_app_bar);
							lp.addRule(2, R.id.bottom_nav_view);
							scrollView.setLayoutParams(lp);
							ctrl3.activity.rootLayout.addView(scrollView);
							// Stored on the controller before the build goes on, so the show/hide
							// code after this block and any later tap find the same instance.
							ctrl3.settingsScreen = new SettingsScreen(ctrl3.activity, scrollView);
							SettingsScreen screen = ctrl3.settingsScreen;
							// One scaled padding is reused for the rows, their icons' gap and the
							// value texts' right padding, keeping the rows aligned.
							int padding = screen.sizer.scale(15);
							ColorDrawable backColor = new ColorDrawable(0xfff3f3f3);
							DisplayHelper.setBackground(screen.container, backColor);
							LinearLayout screenContainer = new LinearLayout(screen.activity);
							screenContainer.setOrientation(LinearLayout.VERTICAL);
							FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
							screenContainer.setLayoutParams(flp);
							screen.container.addView(screenContainer);
							LinearLayout paddedContainer = new LinearLayout(screen.activity);
							paddedContainer.setOrientation(LinearLayout.VERTICAL);
							DisplayHelper.setBackground(paddedContainer, new ColorDrawable(0xFFFFFFFF));
							// View.setElevation exists only from API 21 (LOLLIPOP), so older
							// devices get the white card without a shadow.
							if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
								paddedContainer.setElevation(screen.sizer.scale(1));
							}
							LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1, -2);
							paddedContainer.setLayoutParams(lp1);
							// Each setting row is a horizontal LinearLayout that sends clicks to
							// the SettingsScreen; the screen keeps references to the row and its
							// value text so it can tell which row was tapped and update the value
							// later.
							screen.unitRow = new LinearLayout(screen.activity);
							screen.unitRow.setOnClickListener(screen);
							screen.unitRow.setOrientation(LinearLayout.HORIZONTAL);
							screen.unitRow.setPadding(padding, padding, padding, padding);
							LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, -2);
							screen.unitRow.setLayoutParams(lp2);
							// Background comes from AppUtils.createStateDrawableWithStates with a
							// grey colour, a white drawable and SettingsScreen.enabledState, so
							// the row's look depends on its view state.
							DisplayHelper.setBackground(screen.unitRow, AppUtils.createStateDrawableWithStates(0xffAAAAAA, new ColorDrawable(0xFFFFFFFF), SettingsScreen.enabledState));
							TextView unitLabel = new TextView(screen.activity);
							unitLabel.setTypeface(AppUtils.getRegularTypeface(screen.activity));
							// Gravity 16 is Gravity.CENTER_VERTICAL, lining the label text up with
							// its leading icon.
							unitLabel.setGravity(16);
							unitLabel.setText(screen.activity.getString(R.string.label_unit));
							unitLabel.setCompoundDrawablesWithIntrinsicBounds(screen.sizer.getDrawable(R.drawable.icon_unit), null, null, null);
							unitLabel.setCompoundDrawablePadding(padding);
							unitLabel.setTextColor(0xff448aff);
							unitLabel.setSingleLine();
							unitLabel.setEllipsize(TextUtils.TruncateAt.END);
							LayoutHelper.setTextSizeAndLayout(screen.sizer, unitLabel, 20, -2, -2);
							screen.unitRow.addView(unitLabel);
							screen.unitValue = new TextView(screen.activity);
							screen.unitValue.setTypeface(AppUtils.getRegularTypeface(screen.activity));
							// The value reads the current session when the screen is built; a
							// later unit change must rewrite unitValue itself, since this block
							// does not run again.
							screen.unitValue.setText(MediaHelper.session.isMetric() ? screen.activity.getString(R.string.unit_metric) : screen.activity.getString(R.string.unit_imperial));
							screen.unitValue.setTextColor(0xff717171);
							screen.unitValue.setSingleLine();
							screen.unitValue.setEllipsize(TextUtils.TruncateAt.END);
							// Gravity 5 is Gravity.RIGHT; with width -1 (MATCH_PARENT) from the
							// call below, the value fills the rest of the row and sits at its
							// right edge.
							screen.unitValue.setGravity(5);
							screen.unitValue.setPadding(0, 0, padding, 0);
							LinearLayout.LayoutParams lp3 = LayoutHelper.setTextSizeAndLayout(screen.sizer, screen.unitValue, 20, -1, -2);
							screen.unitValue.setLayoutParams(lp3);
							screen.unitRow.addView(screen.unitValue);
							paddedContainer.addView(screen.unitRow);
							paddedContainer.addView(screen.createDivider());
							screen.weekStartRow = new LinearLayout(screen.activity);
							screen.weekStartRow.setOnClickListener(screen);
							screen.weekStartRow.setOrientation(LinearLayout.HORIZONTAL);
							screen.weekStartRow.setPadding(padding, padding, padding, padding);
							LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(-1, -2);
							screen.weekStartRow.setLayoutParams(lp4);
							DisplayHelper.setBackground(screen.weekStartRow, AppUtils.createStateDrawableWithStates(0xffAAAAAA, new ColorDrawable(0xFFFFFFFF), SettingsScreen.enabledState));
							TextView weekStartLabel = new TextView(screen.activity);
							weekStartLabel.setTypeface(AppUtils.getRegularTypeface(screen.activity));
							weekStartLabel.setGravity(16);
							weekStartLabel.setText(screen.activity.getString(R.string.label_week_starts));
							weekStartLabel.setCompoundDrawablesWithIntrinsicBounds(screen.sizer.getDrawable(R.drawable.icon_week), null, null, null);
							weekStartLabel.setCompoundDrawablePadding(padding);
							weekStartLabel.setTextColor(0xff448aff);
							weekStartLabel.setSingleLine();
							weekStartLabel.setEllipsize(TextUtils.TruncateAt.END);
							LayoutHelper.setTextSizeAndLayout(screen.sizer, weekStartLabel, 20, -2, -2);
							screen.weekStartRow.addView(weekStartLabel);
							screen.weekStartValue = new TextView(screen.activity);
							screen.weekStartValue.setTypeface(AppUtils.getRegularTypeface(screen.activity));
							// Only Calendar.MONDAY shows the Monday text; any other startOfWeek
							// value, not just Sunday, shows the Sunday text.
							screen.weekStartValue.setText(MediaHelper.session.startOfWeek == Calendar.MONDAY ? screen.activity.getString(R.string.monday) : screen.activity.getString(R.string.sunday));
							screen.weekStartValue.setTextColor(0xff717171);
							screen.weekStartValue.setSingleLine();
							screen.weekStartValue.setEllipsize(TextUtils.TruncateAt.END);
							screen.weekStartValue.setGravity(5);
							screen.weekStartValue.setPadding(0, 0, padding, 0);
							LinearLayout.LayoutParams lp5 = LayoutHelper.setTextSizeAndLayout(screen.sizer, screen.weekStartValue, 20, -1, -2);
							screen.weekStartValue.setLayoutParams(lp5);
							screen.weekStartRow.addView(screen.weekStartValue);
							paddedContainer.addView(screen.weekStartRow);
							paddedContainer.addView(screen.createDivider());
							screen.stepsRow = new LinearLayout(screen.activity);
							screen.stepsRow.setOnClickListener(screen);
							screen.stepsRow.setOrientation(LinearLayout.HORIZONTAL);
							screen.stepsRow.setPadding(padding, padding, padding, padding);
							LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(-1, -2);
							screen.stepsRow.setLayoutParams(lp6);
							DisplayHelper.setBackground(screen.stepsRow, AppUtils.createStateDrawableWithStates(0xffAAAAAA, new ColorDrawable(0xFFFFFFFF), SettingsScreen.enabledState));
							TextView stepsRowLabel = new TextView(screen.activity);
							stepsRowLabel.setTypeface(AppUtils.getRegularTypeface(screen.activity));
							stepsRowLabel.setGravity(16);
							stepsRowLabel.setText(screen.activity.getString(R.string.label_timeline_badges));
							stepsRowLabel.setCompoundDrawablesWithIntrinsicBounds(screen.sizer.getDrawable(R.drawable.icon_timeline), null, null, null);
							stepsRowLabel.setCompoundDrawablePadding(padding);
							stepsRowLabel.setTextColor(0xff448aff);
							stepsRowLabel.setSingleLine();
							stepsRowLabel.setEllipsize(TextUtils.TruncateAt.END);
							LayoutHelper.setTextSizeAndLayout(screen.sizer, stepsRowLabel, 20, -2, -2);
							screen.stepsRow.addView(stepsRowLabel);
							screen.stepsValue = new TextView(screen.activity);
							screen.stepsValue.setTypeface(AppUtils.getRegularTypeface(screen.activity));
							// A true isHomeBannerShown() shows the distance text and false shows
							// the steps text.
							screen.stepsValue.setText(MediaHelper.session.isHomeBannerShown() ? screen.activity.getString(R.string.distance) : screen.activity.getString(R.string.steps_upper_case));
							screen.stepsValue.setTextColor(0xff717171);
							screen.stepsValue.setSingleLine();
							screen.stepsValue.setEllipsize(TextUtils.TruncateAt.END);
							screen.stepsValue.setGravity(5);
							screen.stepsValue.setPadding(0, 0, padding, 0);
							LinearLayout.LayoutParams lp7 = LayoutHelper.setTextSizeAndLayout(screen.sizer, screen.stepsValue, 20, -1, -2);
							screen.stepsValue.setLayoutParams(lp7);
							screen.stepsRow.addView(screen.stepsValue);
							paddedContainer.addView(screen.stepsRow);
							paddedContainer.addView(screen.createDivider());
							screen.logoutView = new TextView(screen.activity);
							screen.logoutView.setOnClickListener(screen);
							// Login state is sampled once here, so the label reads logout when a
							// current AccessToken exists and the login text otherwise, until the
							// screen updates it.
							boolean loggedIn = AccessToken.getCurrentAccessToken() != null;
							LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(-1, -2);
							screen.logoutView.setLayoutParams(lp8);
							DisplayHelper.setBackground(screen.logoutView, AppUtils.createStateDrawableWithStates(0xffAAAAAA, new ColorDrawable(0xFFFFFFFF), SettingsScreen.enabledState));
							screen.logoutView.setTypeface(AppUtils.getRegularTypeface(screen.activity));
							screen.logoutView.setText(loggedIn ? screen.activity.getString(R.string.logout) : screen.activity.getString(R.string.login_fb));
							screen.logoutView.setCompoundDrawablesWithIntrinsicBounds(screen.sizer.getDrawable(R.drawable.icon_settings_facebook), null, null, null);
							screen.logoutView.setCompoundDrawablePadding(padding);
							screen.logoutView.setTextColor(0xff448aff);
							screen.logoutView.setSingleLine();
							screen.logoutView.setEllipsize(TextUtils.TruncateAt.END);
							screen.logoutView.setGravity(16);
							screen.logoutView.setPadding(padding, padding, padding, padding);
							// Unlike the other rows, this view is itself the row, so only its text
							// size is set here and its layout params are set directly below.
							screen.sizer.setTextSize(screen.logoutView, 20);
							LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(-1, -2);
							screen.logoutView.setLayoutParams(lp9);
							paddedContainer.addView(screen.logoutView);
							paddedContainer.addView(screen.createDivider());
							// Title and description are joined with a newline, and both spans run
							// from the first newline to the end; with a 9-character title the
							// spans start at index 9, shrinking the description to 75% size and
							// greying it. A newline inside the title would pull part of the title
							// into the span.
							String s = screen.activity.getString(R.string.settings_label_incognito) + "\n" + screen.activity.getString(R.string.settings_incognito_description);
							SpannableString ss = new SpannableString(s);
							ss.setSpan(new RelativeSizeSpan(0.75f), s.indexOf("\n"), s.length(), 0);
							ss.setSpan(new ForegroundColorSpan(0xff717171), s.indexOf("\n"), s.length(), 0);
							// The switch starts from session.initialized; the switch view is then
							// found by the id passed to createSwitchRow, so that id and the
							// findViewById id must match.
							screen.incognitoRow = screen.createSwitchRow(R.id.settings_screen_incognito_check, ss, AppUtils.getRegularTypeface(screen.activity), MediaHelper.session.initialized);
							screen.incognitoSwitch = (CompoundButton) screen.incognitoRow.findViewById(R.id.settings_screen_incognito_check);
							paddedContainer.addView(screen.incognitoRow);
							paddedContainer.addView(screen.createDivider());
							String s2 = screen.activity.getString(R.string.settings_label_weekly_report) + "\n" + screen.activity.getString(R.string.settings_weekly_report_description);
							SpannableString ss2 = new SpannableString(s2);
							ss2.setSpan(new RelativeSizeSpan(0.75f), s2.indexOf("\n"), s2.length(), 0);
							ss2.setSpan(new ForegroundColorSpan(0xff717171), s2.indexOf("\n"), s2.length(), 0);
							// Same layout as the row above, with its starting state taken from
							// session.trackingWasRequested.
							screen.analyticsRow = screen.createSwitchRow(R.id.settings_screen_wr_check, ss2, AppUtils.getRegularTypeface(screen.activity), MediaHelper.session.trackingWasRequested);
							screen.analyticsSwitch = (CompoundButton) screen.analyticsRow.findViewById(R.id.settings_screen_wr_check);
							paddedContainer.addView(screen.analyticsRow);
							screenContainer.addView(paddedContainer);
							String s3 = screen.activity.getString(R.string.label_about);
							int aboutPadding = screen.sizer.scale(15);
							TextView aboutLabel = new TextView(screen.activity);
							aboutLabel.setTypeface(AppUtils.getRegularTypeface(screen.activity));
							aboutLabel.setText(s3);
							aboutLabel.setTextColor(0xff000000);
							aboutLabel.setSingleLine();
							aboutLabel.setEllipsize(TextUtils.TruncateAt.END);
							aboutLabel.setPadding(aboutPadding, aboutPadding, 0, aboutPadding);
							LayoutHelper.setTextSizeAndLayout(screen.sizer, aboutLabel, 14, -2, -2);
							screenContainer.addView(aboutLabel);
							LinearLayout aboutContainer = new LinearLayout(screen.activity);
							aboutContainer.setOrientation(LinearLayout.VERTICAL);
							DisplayHelper.setBackground(aboutContainer, new ColorDrawable(0xFFFFFFFF));
							LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(-1, -2);
							aboutContainer.setLayoutParams(lp10);
							if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
								aboutContainer.setElevation(screen.sizer.scale(1));
							}
							screenContainer.addView(aboutContainer);
							screen.moreAppsButton = screen.createTextButton(screen.activity.getString(R.string.our_apps));
							aboutContainer.addView(screen.moreAppsButton);
							aboutContainer.addView(screen.createDivider());
							// The remove-ads row appears only once getConsentLaunchCount reaches 4
							// and no in-app purchase is recorded on the activity; with a count of
							// 3 neither this row nor the consent row below is added.
							if (MediaHelper.getConsentLaunchCount(screen.activity) >= 4 && !screen.activity.inAppBought) {
								screen.removeAdsRow = screen.createDoubleTextRow(R.id.settings_screen_remove_ads_primary, R.id.settings_screen_remove_ads_check, screen.activity.getString(R.string.remove_ads), AppUtils.getRegularTypeface(screen.activity));
								// Called with null before any product details are known, so the
								// row shows whatever showRemoveAdsPrice renders for a missing
								// price.
								screen.showRemoveAdsPrice(null);
								aboutContainer.addView(screen.removeAdsRow);
								aboutContainer.addView(screen.createDivider());
								PurchaseManager helper = screen.activity.helper;
								// When helper.adsRemoved is set, an in-app SKU details query is
								// started for the single product id listed below, with a
								// SkuDetailsListener on the purchase manager to receive it.
								if (helper.adsRemoved) {
									ArrayList li = new ArrayList();
    								li.add("com.drabevik.treadmill.noads");
    								li = new ArrayList(li);
    								BillingClient billingClient = helper.billingClient;
									SkuDetailsListener skuDetailsListener = new SkuDetailsListener(helper);
    								BillingClientImpl clientImpl = (BillingClientImpl) billingClient;
									if (!clientImpl.isReady()) {
										BillingResult notReady = BillingConstants.NOT_READY;
										throw null;
									}
									if (TextUtils.isEmpty("inapp")) {
										BillingLog.warn("BillingClient", "Please fix the input params. SKU type can't be empty.");
										BillingResult emptySkuType = BillingConstants.EMPTY_SKU_TYPE;
										throw null;
									}
									ArrayList li2 = new ArrayList();
    								que = 0;
    								// Each SKU string must be non-empty; an empty entry throws
    								// IllegalArgumentException before any request is sent,
    								// otherwise it is wrapped as a Sku in request order.
    								while (que < li.size()) {
										String str = (String) li.get(que);
										if (TextUtils.isEmpty(str)) {
											throw new IllegalArgumentException("SKU must be set.");
										}
										li2.add(new Sku(str));
										que++;
									}
									// The query runs asynchronously with a 30000 ms (30 s)
									// timeout; the same SkuDetailsListener is given to both the
									// request and the BillingTimeoutCallback.
									if (clientImpl.executeAsync(new SkuDetailsRequest(clientImpl, "inapp", li2, skuDetailsListener), 30000L, new BillingTimeoutCallback(skuDetailsListener)) == null) {
										clientImpl.getNullFutureResult();
										throw null;
									}
								}
							}
							// The consent row uses the same launch-count threshold of 4 but
							// ignores the purchase state; refreshAnalyticsText fills its text
							// after the row has been added.
							if (MediaHelper.getConsentLaunchCount(screen.activity) >= 4) {
								screen.consentRow = screen.createDoubleTextRow(R.id.settings_screen_analytics_primary, R.id.settings_screen_analytics_check, screen.activity.getString(R.string.settings_label_analytics), AppUtils.getRegularTypeface(screen.activity));
								aboutContainer.addView(screen.consentRow);
								aboutContainer.addView(screen.createDivider());
								screen.refreshAnalyticsText();
							}
							new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/privacy-policy.html"));
							screen.privacyButton = screen.createTextButton(screen.activity.getString(R.string.privacy_policy));
							aboutContainer.addView(screen.privacyButton);
							aboutContainer.addView(screen.createDivider());
							screen.supportButton = screen.createTextButton(screen.activity.getString(R.string.support));
							aboutContainer.addView(screen.supportButton);
							aboutContainer.addView(screen.createDivider());
							screen.shareButton = screen.createTextButton(screen.activity.getString(R.string.share));
							aboutContainer.addView(screen.shareButton);
							aboutContainer.addView(screen.createDivider());
							// A logo at the bottom of the page opens a web page through
							// IntentClickListener with an ACTION_VIEW intent.
							ImageView iv = new ImageView(screen.activity);
							iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							iv.setImageDrawable(screen.sizer.getDrawable(R.drawable.mp));
							DisplayHelper.setBackground(iv, AppUtils.createStateDrawableWithStates(0xffAAAAAA, null, SettingsScreen.enabledState));
							Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
							iv.setOnClickListener(new IntentClickListener(screen, viewIntent));
							// The logo box is 100 by 100 scaled units; gravity 1 is
							// Gravity.CENTER_HORIZONTAL, and 26 scaled units of margin go above
							// and below it.
							LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(screen.sizer.scale(100), screen.sizer.scale(100));
							lp11.gravity = 1;
							lp11.topMargin = lp11.bottomMargin = screen.sizer.scale(26);
							iv.setLayoutParams(lp11);
							screenContainer.addView(iv);
						}
						// Order matters: getScreen(currentTab) must run while currentTab still
						// holds the previous tab, so that tab is hidden before currentTab becomes
						// 7.
						ctrl3.showTab(7);
						ctrl3.getScreen(ctrl3.currentTab).hide();
						ctrl3.currentTab = 7;
						// Runs on every opening, including the first, so the switch reflects state
						// that may have changed while settings was hidden.
						ctrl3.settingsScreen.refreshAnalyticsSwitch();
					}
					break;
				case R.id.action_timeline:
					TabController ctrl4 = ((MainActivity.MainActivityNavCallback)listener).activity.screenController;
					if (ctrl4.currentTab == 3) {
						ctrl4.hideScreen(3);
					} else {
						ctrl4.showHistory();
					}
					break;
				// Unknown ids clear ret, which makes the method return true below instead of
				// false.
				default:
					ret = false;
					break;
			}
			if (!ret) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the navigation view whose callbacks and selection this listener reads.
	 */
	public NavItemListener(BottomNavView bottomNav) {
		this.bottomNav = bottomNav;
	}

	/**
	 * Does nothing when the menu mode changes.
	 */
	@Override
	public void onMenuModeChange(MenuBuilder builder) {
	}
}
