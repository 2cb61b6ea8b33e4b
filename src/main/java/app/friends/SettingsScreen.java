/*
 * Builds and runs the settings panel shown in a ScrollView inside MainActivity. The create*
 * helpers build rows, text buttons, dividers and switch rows, and register this object as their
 * click or checked-change listener. onClick works out which stored view was tapped. It then opens
 * a choice dialog (handled in showChoiceDialog), starts a share, mail or browser intent, launches
 * the remove-ads billing flow, shows consent dialogs, or logs the user in or out. Settings are
 * read from and written to the static MediaHelper state (session, steps, serverSync), and
 * clearHistory wipes tracked data when the data source changes. The clickable flag links onClick
 * and resetClickState so that the logout row acts once per reset.
 */
package app.friends;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;
import com.drabevik.treadmill.widgets.WidgetService;

import app.navigation.AppNavigator;
import app.purchase.PurchaseManager;
import app.service.SyncAlarmScheduler;
import app.sync.LogoutTask;
import app.sync.ServerSync;
import app.sync.StepsManager;
import app.model.entry.Entry;
import app.treadmill.db.DatabaseManager;
import app.imaging.CacheItemWrapper;
import app.util.AppUtils;
import app.imaging.util.MediaHelper;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.layout.LayoutHelper;
import app.widget.toggle.HoneycombToggle;
import app.widget.toggle.IcsToggle;
import app.widget.toggle.LegacyToggle;
import app.widget.toggle.ModernToggle;
import app.widget.toggle.StateColorList;
import app.widget.toggle.ToggleDrawable;
import d.b.a.a.k0;
import d.b.a.a.l0;
import d.b.a.a.t;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the only click and checked-change listener for the views it builds. It tells events
 * apart by comparing the source view with the stored row and switch fields, not by id.
 */
public class SettingsScreen extends BasePanel
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * One-colour arrays passed to StateColorList in createSwitchRow for the drawn toggle used
	 * below API 21. The checked state picks the "on" arrays, and every other state falls back to
	 * the "off" arrays.
	 */
	public static final int[] trackOnColors = new int[] { 0xFF7DC7C0 };
	public static final int[] trackOffColors = new int[] { 0xFFB9B9B9 };
	public static final int[] thumbOffColors = new int[] { 0xFF686868 };
	public static final int[] thumbOnColors = new int[] { 0xFF425856 };
	/**
	 * State set passed to AppUtils.createStateDrawableWithStates together with each row and button
	 * background.
	 */
	public static final int[] enabledState = new int[] {
		android.R.attr.state_enabled
	};

	/**
	 * These fields are compared by reference in onClick, so each must hold the exact view instance
	 * that was added to the layout. refreshAnalyticsText sets removeAdsRow to null after detaching
	 * it.
	 */
	public LinearLayout removeAdsRow, unitRow, weekStartRow, stepsRow,
			incognitoRow, analyticsRow, consentRow;
	public TextView unitValue, weekStartValue, stepsValue, logoutView;
	public View shareButton, supportButton, moreAppsButton, privacyButton;
	public CompoundButton incognitoSwitch;
	public CompoundButton analyticsSwitch;
	public ToggleDrawable toggleDrawable;
	/**
	 * Stops repeated taps on the logout row: onClick sets it to false before acting, and only
	 * resetClickState sets it back to true.
	 */
	public boolean clickable = true;

	/**
	 * Shared DisplayHelper from the navigator, used by every builder here to turn dp values into
	 * pixels and to set text sizes.
	 */
	public final DisplayHelper sizer = AppNavigator.getInstance().imageCache;

	public SettingsScreen(MainActivity a, ScrollView s) {
		super(a, s);
		
	}

	/**
	 * Scrolls with an animation, whereas showContainer jumps at once. The cast requires the
	 * container passed to the constructor to be a ScrollView.
	 */
	@Override
	public void scrollToTop() {
		((ScrollView)container).smoothScrollTo(0, 0);
	}

	@Override
	public void showContainer(boolean silent) {
		super.showContainer(silent);
		
		// Runs after the base class shows the panel, so the screen always reopens at its top.
		container.scrollTo(0, 0);
	}
	
    /**
     * Lets the logout row act again after onClick has disabled it.
     */
    @Override
    public void resetClickState() {
        clickable = true;
    }

    /**
     * Wipes the recorded history before a data-source switch (case 3 of showChoiceDialog calls it
     * before onDataSourceSelected). It clears the pending and loaded tracks, the daily and hourly
     * step stores, the sync and event-check dates, and both ready-state bytes. It also removes
     * timeline entries of types 1, 2, 11, 12 and 15, both in memory and in the events table.
     */
    public final void clearHistory() {
		MediaHelper.calendarSource.tracks.clear();
		MediaHelper.calendarSource.pendingTracks.clear();
		
		AppUtils.deleteDailySteps(1);
		AppUtils.deleteAllHourlySteps();

		MediaHelper.session.setLastSyncDate(activity, -1);
		
		MediaHelper.readyState.setStateA((byte) 0);
		MediaHelper.readyState.setStateB((byte) 0);
		
		//refresh timeline
		StepsManager stepsManager = MediaHelper.steps;
		// Matches are collected first and removed after the loop, because removing from the list
		// inside a for-each loop would throw ConcurrentModificationException.
		List<Entry> toRemove = new ArrayList<Entry>();
		
		// The scan and the removal run under the same lock, so code that also synchronizes on
		// stepsManager.lock cannot change the list between them.
		synchronized (stepsManager.lock) {
			for (Entry g : stepsManager.steps) {
				// The listed cases fall through to one add, so any of the five types is removed
				// and every other type stays. The SQL delete below uses the same five types,
				// keeping memory and database in step.
				switch (g.type) {
					case 1:
					case 2:
					case 11:
					case 12:
					case 15:
						toRemove.add(g);
				}
			}
			
			stepsManager.steps.removeAll(toRemove);
		}
		
		// Listeners are notified only after the removal is complete and the lock has been
		// released.
		MediaHelper.steps.dispatchUpdates(true);
		
		// Each acquire on DatabaseManager is paired with the release right after the delete.
		SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();
		// The type list is written directly into the where clause, so the selection-arguments
		// parameter is null.
		db.delete("events", "events.type IN (1, 2, 11, 12, 15)", null);
		DatabaseManager.getInstance().release();

		MediaHelper.session.setLastEventCheckDate(activity, -1);
		
		MediaHelper.session.saveDebugLog(activity, 0, 0);
	}
	
	/**
	 * Compares v with each stored view in turn. The unit, week-start, data-source, badge and share
	 * branches return after acting. The remaining checks are separate if statements, so a view
	 * reaching them is tested against each one.
	 */
	@Override
	public void onClick(final View v) {
		if (v == unitRow) {
			String[] choices = new String[] {
				activity.getString(R.string.unit_metric),
				activity.getString(R.string.unit_imperial)
			};
			
			// Preselects index 0 (metric) while ranking is active and 1 (imperial) otherwise. Case
			// 1 of showChoiceDialog uses the same index mapping when it writes the choice back.
			int checked;
			if (MediaHelper.session.isRankingActive()) {
				checked = 0;
			} else {
				checked = 1;
			}
			
			showChoiceDialog(1, choices, checked,
					activity.getString(R.string.choose_unit_title));
			return;
		}
		
		if (v == weekStartRow) {
			String[] choises = new String[] {
				activity.getString(R.string.monday),
				activity.getString(R.string.sunday)
			};
			
			int checked;
			// Index 0 is Monday and 1 is Sunday, in the order of the choices array and of case 2
			// in showChoiceDialog. Any stored start day other than Monday preselects Sunday.
			if (MediaHelper.session.startOfWeek == Calendar.MONDAY)
				checked = 0;
			else
				checked = 1;
			
			showChoiceDialog(2, choises, checked,
					activity.getString(R.string.week_start_title));
			return;
		}
		
		// Data-source choice: index 0 stands for source 1 and index 1 for any other value, which
		// is the mapping case 3 of showChoiceDialog uses.
		if (v == null) {
			String[] choises = new String[] {
				activity.getString(R.string.google_fit),
				activity.getString(R.string.s_health)
			};
			
			int checked;
			if (MediaHelper.getDataSource(activity) == 1)
				checked = 0;
			else
				checked = 1;
			
			showChoiceDialog(3, choises, checked,
					activity.getString(R.string.choose_data_source));
			return;
		}
		
		if (v == stepsRow) {
			String[] choises = new String[] {
				activity.getString(R.string.steps_upper_case),
				activity.getString(R.string.distance)
			};
			
			int checked;
			// Index 1 (distance) is preselected when the home-banner flag is true. Case 4 writes
			// banner type 2 when steps is picked and type 1 when distance is picked.
			if (MediaHelper.session.isHomeBannerShown())
				checked = 1;
			else
				checked = 0;
			
			showChoiceDialog(4, choises, checked,
					activity.getString(R.string.title_timeline_badges));
			return;
		}
		
		if (v == shareButton) {
			// Plain-text send intent wrapped in a chooser, so the user picks the app that shares
			// the store link.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id=com.drabevik.treadmill");
			sendIntent.setType("text/plain");
			
			Intent ci = Intent.createChooser(sendIntent,
					activity.getString(R.string.share));
			activity.startActivity(ci);
			return;
		}
		
		if (v == supportButton) {
			// Mail draft with a fixed recipient and a localized subject, offered through a chooser
			// with an empty title.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "support@mail.example" });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT,
					activity.getString(R.string.support_subject));
			activity.startActivity(Intent.createChooser(i, ""));
		}
		
		// Before the product details have loaded there is nothing to buy yet.
		if (v == removeAdsRow && activity.helper.skuDetails != null) {
		    // Copies the loaded product into a one-element list and checks it the same way for any
		    // list size. The list must be non-empty with no null entries. When there is more than
		    // one product, all must share getType() and c().
		    PurchaseManager purchaseManager = activity.helper;

            SkuDetails skuDetails = purchaseManager.skuDetails;
            ArrayList<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
            skuDetailsList.add(skuDetails);

		    if (skuDetailsList.isEmpty()) {
		        throw new IllegalArgumentException("SkuDetails must be provided.");
		    }
		    int skuDetailsListLen = skuDetailsList.size();
		    for (int i = 0; i < skuDetailsListLen; i++) {
		        if (skuDetailsList.get(i) == null) {
		            throw new IllegalArgumentException("SKU cannot be null.");
		        }
		    }
		    if (skuDetailsList.size() > 1) {
		        SkuDetails firstSkuDetails = skuDetailsList.get(0);
		        String skuType = firstSkuDetails.getType();
		        int skuListLen = skuDetailsList.size();
		        for (int i = 0; i < skuListLen; i++) {
		            if (!skuType.equals(skuDetailsList.get(i).getType())) {
		                throw new IllegalArgumentException("SKUs should have the same type.");
		            }
		        }
		        String skuPackage = firstSkuDetails.c();
		        int skuListLen2 = skuDetailsList.size();
		        for (int i = 0; i < skuListLen2; i++) {
		            if (!skuPackage.equals(skuDetailsList.get(i).c())) {
		                throw new IllegalArgumentException("All SKUs must have the same package name.");
		            }
		        }
		    }

		    // Purchase parameters for the flow below: a is true exactly when c() of the first
		    // product is non-empty, and every other field is left null, 0 or false.
		    BillingFlowParams flowParams = new BillingFlowParams();
		    flowParams.a = !skuDetailsList.get(0).c().isEmpty();
		    flowParams.b = null;
		    flowParams.e = null;
		    flowParams.c = null;
		    flowParams.d = null;
		    flowParams.f = 0;
		    flowParams.g = skuDetailsList;
		    flowParams.h = false;

		    // Cast to the implementation class so its fields (readiness, feature flags, listener
		    // chain) can be read directly.
		    BillingClientImpl client = (BillingClientImpl) purchaseManager.billingClient;

		    BillingResult billingResult;

		    // launches the billing flow; failures are reported to the purchases listener
		    launch: {
		        // When the client is not ready, the purchases listener gets a fixed result at once
		        // and no request is made.
		        if (!client.isReady()) {
		            billingResult = t.l;
		            client.d_4.b.a_4.onPurchasesUpdated(billingResult, null);
		            break launch;
		        }

		        ArrayList<SkuDetails> flowSkus = new ArrayList<SkuDetails>();
		        flowSkus.addAll(flowParams.g);
		        SkuDetails firstSku = flowSkus.get(0);
		        String skuType = firstSku.getType();

		        // A product of type "subs" is refused unless client.i is true; the refusal is
		        // logged and passed to the purchases listener.
		        if (skuType.equals("subs") && !client.i) {
		            d.f.b.c.h.l.a.b("BillingClient", "Current client doesn't support subscriptions.");
		            billingResult = t.n;
		            client.d_4.b.a_4.onPurchasesUpdated(billingResult, null);
		            break launch;
		        }

		        String oldSku = flowParams.c;
		        if (oldSku != null && !client.j) {
		            d.f.b.c.h.l.a.b("BillingClient", "Current client doesn't support subscriptions update.");
		            billingResult = t.o;
		            client.d_4.b.a_4.onPurchasesUpdated(billingResult, null);
		        } else if ((flowParams.h || flowParams.b != null || flowParams.e != null
		                || flowParams.f != 0 || flowParams.a) && !client.l) {
		            d.f.b.c.h.l.a.b("BillingClient",
		                    "Current client doesn't support extra params for buy intent.");
		            billingResult = t.g;
		            client.d_4.b.a_4.onPurchasesUpdated(billingResult, null);
		        } else if (flowSkus.size() <= 1 || client.o) {
		            // Builds a log text of the products, with ", " added after every item except
		            // the last. For example, two products give "first, second".
		            String skuList = "";
		            for (int i = 0; i < flowSkus.size(); i++) {
		                String prefix = String.valueOf(skuList);
		                String item = String.valueOf(flowSkus.get(i));
		                skuList = LayoutHelper.appendColumn(new StringBuilder(prefix.length() + item.length()), prefix, item);
		                if (i < flowSkus.size() - 1) {
		                    skuList = String.valueOf(skuList).concat(", ");
		                }
		            }
		            d.f.b.c.h.l.a.a("BillingClient",
		                    LayoutHelper.appendJoin(
		                            new StringBuilder(String.valueOf(skuList).length() + 41 + skuType.length()),
		                            "Constructing buy intent for ", skuList, ", item type: ", skuType));

		            // A break out of notifyListener lands on the onPurchasesUpdated call after
		            // this block, while a break out of launch skips that call.
		            notifyListener: {
		                Callable callable;
		                // With client.l true, a Bundle of extras is built and passed to k0 with
		                // the chosen version. Otherwise l0 or d.b.a.a.l is picked, depending on
		                // whether oldSku is set, and no bundle is used.
		                if (client.l) {
		                    boolean supportsApi9 = client.m;
		                    boolean pendingEnabled = client.q;
		                    Bundle bundle = LayoutHelper.bundleOf("playBillingLibraryVersion", client.b);
		                    int prorationMode = flowParams.f;
		                    // Each optional extra is written only when it has a value, so a zero
		                    // proration mode or an empty string adds no key.
		                    if (prorationMode != 0) {
		                        bundle.putInt("prorationMode", prorationMode);
		                    }
		                    if (!TextUtils.isEmpty(flowParams.b)) {
		                        bundle.putString("accountId", flowParams.b);
		                    }
		                    if (!TextUtils.isEmpty(flowParams.e)) {
		                        bundle.putString("obfuscatedProfileId", flowParams.e);
		                    }
		                    if (flowParams.h) {
		                        bundle.putBoolean("vr", true);
		                    }
		                    if (!TextUtils.isEmpty(flowParams.c)) {
		                        bundle.putStringArrayList("skusToReplace",
		                                new ArrayList<String>(Arrays.asList(new String[] { flowParams.c })));
		                    }
		                    if (!TextUtils.isEmpty(flowParams.d)) {
		                        bundle.putString("oldSkuPurchaseToken", flowParams.d);
		                    }
		                    if (!TextUtils.isEmpty(null)) {
		                        bundle.putString("oldSkuPurchaseId", null);
		                    }
		                    if (!TextUtils.isEmpty(null)) {
		                        bundle.putString("paymentsSessionData", null);
		                    }
		                    // Pending purchases are switched on only when both client.m and
		                    // client.q are true.
		                    if (supportsApi9 && pendingEnabled) {
		                        bundle.putBoolean("enablePendingPurchases", true);
		                    }

		                    // The three offer lists get exactly one entry per product, in product
		                    // order, so their positions line up with flowSkus. detailsTokens, by
		                    // contrast, only collects non-empty tokens.
		                    ArrayList<String> detailsTokens = new ArrayList<String>();
		                    ArrayList<String> offerIdTokens = new ArrayList<String>();
		                    ArrayList<String> offerIds = new ArrayList<String>();
		                    ArrayList<Integer> offerTypes = new ArrayList<Integer>();
		                    int flowSkusLen = flowSkus.size();
		                    boolean hasOfferIdToken = false;
		                    boolean hasOfferId = false;
		                    boolean hasOfferType = false;
		                    for (int i = 0; i < flowSkusLen; i++) {
		                        SkuDetails sku = flowSkus.get(i);
		                        if (!sku.b.optString("skuDetailsToken").isEmpty()) {
		                            detailsTokens.add(sku.b.optString("skuDetailsToken"));
		                        }
		                        String originalJson = sku.a;
		                        String offerIdToken = "";
		                        // offer_id_token is read from the raw JSON string sku.a. If
		                        // parsing fails, the empty default is kept, so the product still
		                        // adds an entry and the lists stay aligned.
		                        try {
		                            offerIdToken = new JSONObject(originalJson).optString("offer_id_token");
		                        } catch (JSONException e) {
		                            // an unparsable entry keeps an empty token
		                        }
		                        String offerId = sku.b.optString("offer_id");
		                        int offerType = sku.b.optInt("offer_type");
		                        offerIdTokens.add(offerIdToken);
		                        // Each has* flag turns true as soon as any product supplies a
		                        // value. A list is added to the bundle only when its flag is set.
		                        hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
		                        offerIds.add(offerId);
		                        hasOfferId |= !TextUtils.isEmpty(offerId);
		                        offerTypes.add(Integer.valueOf(offerType));
		                        hasOfferType |= offerType != 0;
		                    }
		                    if (!detailsTokens.isEmpty()) {
		                        bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
		                    }
		                    // Offer id tokens need client.o. Without it, the result is set and
		                    // control jumps to the listener call, and no request is sent.
		                    if (hasOfferIdToken) {
		                        if (!client.o) {
		                            billingResult = t.h;
		                            break notifyListener;
		                        }
		                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
		                    }
		                    if (hasOfferId) {
		                        bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
		                    }
		                    if (hasOfferType) {
		                        bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
		                    }
		                    // Records whether a package name was added, because the version choice
		                    // below depends on it.
		                    boolean hasPackage;
		                    if (!TextUtils.isEmpty(firstSku.c())) {
		                        bundle.putString("skuPackageName", firstSku.c());
		                        hasPackage = true;
		                    } else {
		                        hasPackage = false;
		                    }
		                    if (!TextUtils.isEmpty(null)) {
		                        bundle.putString("accountName", null);
		                    }
		                    if (flowSkus.size() > 1) {
		                        ArrayList<String> additionalSkus = new ArrayList<String>(flowSkus.size() - 1);
		                        for (int i = 1; i < flowSkus.size(); i++) {
		                            additionalSkus.add(flowSkus.get(i).getSku());
		                        }
		                        bundle.putStringArrayList("additionalSkus", additionalSkus);
		                    }
		                    // If the activity's launch intent carries a PROXY_PACKAGE extra, it is
		                    // forwarded together with that package's installed versionName. When
		                    // the package manager cannot find the package, a fixed text is sent as
		                    // the version instead.
		                    if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
		                        String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
		                        bundle.putString("proxyPackage", proxyPackage);
		                        try {
		                            bundle.putString("proxyPackageVersion",
		                                    client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
		                        } catch (PackageManager.NameNotFoundException e) {
		                            bundle.putString("proxyPackageVersion", "package not found");
		                        }
		                    }
		                    // Version chain: 15 when client.p is true and a package name was
		                    // added, else 9 when client.m is true, else 7 when flowParams.h is
		                    // true, else 6. For example, p false and m true gives 9.
		                    int apiVersion = client.p && hasPackage ? 15 : client.m ? 9 : flowParams.h ? 7 : 6;
		                    callable = new k0(client, apiVersion, firstSku, skuType, flowParams, bundle);
		                } else {
		                    callable = oldSku != null
		                            ? new l0(client, flowParams, firstSku)
		                            : new d.b.a.a.l(client, firstSku, skuType);
		                }

		                // The callable is submitted through client.f with 5000 ms, and the calling
		                // thread then waits up to another 5000 ms on the future.
		                Future future = client.f(callable, 5000L, null);
		                try {
		                    Bundle buyBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
		                    // A non-zero response code from the returned bundle is stored in a new
		                    // BillingResult and given to client.e, not to the listener. The launch
		                    // block then ends.
		                    int responseCode = d.f.b.c.h.l.a.d(buyBundle, "BillingClient");
		                    d.f.b.c.h.l.a.e(buyBundle, "BillingClient");
		                    if (responseCode != 0) {
		                        d.f.b.c.h.l.a.b("BillingClient",
		                                new StringBuilder(52)
		                                .append("Unable to buy item, Error response code: ").append(responseCode)
		                                .toString());
		                        billingResult = new BillingResult();
		                        billingResult.a = responseCode;
		                        client.e(billingResult);
		                        break launch;
		                    }
		                    // On success, the PendingIntent stored under BUY_INTENT is handed to
		                    // ProxyBillingActivity, which the activity starts.
		                    Intent intent = new Intent(activity, ProxyBillingActivity.class);
		                    intent.putExtra("BUY_INTENT", (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
		                    activity.startActivity(intent);
		                } catch (TimeoutException | CancellationException e) {
		                    d.f.b.c.h.l.a.b("BillingClient",
		                            new StringBuilder(String.valueOf(skuList).length() + 68)
		                            .append("Time out while launching billing flow: ; for sku: ").append(skuList)
		                            .append("; try to reconnect").toString());
		                    billingResult = t.m;
		                    break notifyListener;
		                } catch (Exception e) {
		                    d.f.b.c.h.l.a.b("BillingClient",
		                            new StringBuilder(String.valueOf(skuList).length() + 69)
		                            .append("Exception while launching billing flow: ; for sku: ").append(skuList)
		                            .append("; try to reconnect").toString());
		                    billingResult = t.l;
		                    break notifyListener;
		                }
		                // Success sets a result and leaves launch directly, skipping the listener
		                // call.
		                billingResult = t.k;
		                break launch;
		            }
		            // Reached only through a break out of notifyListener, i.e. the offer-token
		            // refusal or a failed wait on the future.
		            client.d_4.b.a_4.onPurchasesUpdated(billingResult, null);
		        } else {
		            d.f.b.c.h.l.a.b("BillingClient", "Current client doesn't support multi-item purchases.");
		            billingResult = t.p;
		            client.d_4.b.a_4.onPurchasesUpdated(billingResult, null);
		        }
		    }

		    // billingResult.a holds the response value (the non-zero branch above stores
		    // responseCode there). Any non-zero value also tells the PurchaseManager's listener
		    // that the purchase failed, if listenerRef still returns one.
		    if (billingResult.a != 0) {
                PurchaseManager.PurchaseListener listener = purchaseManager.listenerRef.get();
                if (listener != null) {
                    listener.onPurchaseFailed();
                }
            }
		}

		// Opens the developer's store page, then unlocks achievement -5 and logs an event, whether
		// or not a viewer opened.
		if (v == moreAppsButton) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
			MediaHelper.achievements.unlockAchievement(-5);
            AppNavigator.getInstance().logEvent("more_apps_viewed");
		}
		
		if (v == privacyButton) {
			// The dialog cannot be dismissed by back or an outside tap, so the user must pick one
			// of its two buttons.
			new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle(activity.getString(R.string.privacy_title))
				.setMessage(activity.getString(R.string.privacy_text))
				.setPositiveButton(activity.getString(R.string.privacy_learn_more),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://www.app.example/privacy.html"));
								
								// startActivity throws ActivityNotFoundException when nothing can
								// open the link. Catching it keeps the tap from crashing the app.
								try {
									activity.startActivity(i);
								} catch (ActivityNotFoundException e) {
									// no app can open the link
								}
							}
						})
				.setNegativeButton(activity.getString(R.string.privacy_continue),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.create().show();
		}
		
		// Tapping the row only flips its switch, which then calls onCheckedChanged. Row and switch
		// therefore share one code path.
		if (v == incognitoRow) {
			incognitoSwitch.toggle();
		}
		
		if (v == analyticsRow) {
			analyticsSwitch.toggle();
		}

		// The dialog text depends on whether analytics is currently enabled and whether the in-app
		// purchase is owned. The positive button writes the opposite of the current state and
		// refreshes the row text. The negative button writes the value that matches the state the
		// dialog opened with, without a refresh.
		if (v == consentRow) {
			String title, message, ok, cancel;

			if (MediaHelper.isAnalyticsEnabledByUser(activity)) {
				if (activity.inAppBought) {
					title = activity.getString(R.string.analytics_consent_title);
					message = activity.getString(R.string.analytics_consent_disable_message);
					ok = activity.getString(R.string.disable);
				} else {
					title = activity.getString(R.string.consent_title);
					message = activity.getString(R.string.consent_disable_message);
					ok = activity.getString(R.string.impersonalize);
				}
				cancel = activity.getString(android.R.string.cancel);

				new AlertDialog.Builder(activity)
					.setCancelable(false)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									MediaHelper.session.setAnalyticsEnabled(activity, false);
									refreshAnalyticsText();
								}
							})
					.setNegativeButton(cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									MediaHelper.session.setAnalyticsEnabled(activity, true);
								}
							})
					.create().show();
			} else {
				if (activity.inAppBought) {
					title = activity.getString(R.string.analytics_consent_title);
					message = activity.getString(R.string.analytics_consent_enable_request_message_in_settings);
					ok = activity.getString(R.string.enable);
				} else {
					title = activity.getString(R.string.consent_title);
					message = activity.getString(R.string.consent_enable_request_message_in_settings);
					ok = activity.getString(R.string.personalize);
				}
				cancel = activity.getString(android.R.string.cancel);

				new AlertDialog.Builder(activity)
						.setCancelable(false)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										MediaHelper.session.setAnalyticsEnabled(activity, true);
										refreshAnalyticsText();
									}
								})
						.setNegativeButton(cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										MediaHelper.session.setAnalyticsEnabled(activity, false);
									}
								})
						.create().show();
			}
		}

		// Runs only while clickable is true and clears it first, so later taps are ignored until
		// resetClickState. With a current access token it logs out, updates the session flags,
		// clears the stored id and runs LogoutTask on a new thread so the server work stays off
		// the caller's thread. Without a token it starts the login flow.
		if (v == logoutView && clickable) {
			clickable = false;

			if (AccessToken.getCurrentAccessToken() != null) {
				LoginManager.getInstance().logOut();
				MediaHelper.session.setSegmentFlag6(activity, true);
				MediaHelper.session.setFacebookId(activity, "");

				ServerSync serverSync = MediaHelper.serverSync;
				MainActivity context = activity;

				(new Thread(new LogoutTask(serverSync, context))).start();
			} else {
				MediaHelper.facebookLogin.logIn(activity);
			}
		}
	}
	
	/**
	 * Shows a single-choice list in which choiceId selects the setting the callback writes: 1 is
	 * units, 2 is week start, 3 is data source and 4 is the timeline badge. Cases 1, 3 and 4
	 * change state only when the picked index differs from the current value. The dialog is
	 * dismissed after any pick.
	 */
	public final void showChoiceDialog(final int choiceId, String[] choises, int checkedItem, String title) {
		AlertDialog.Builder d = new AlertDialog.Builder(activity);

		d.setTitle(title);
		d.setSingleChoiceItems(choises, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (choiceId) {
					case 1: {
						// The ranking state is saved before the change, so widgets are updated
						// only when the pick actually toggled it and at least one widget exists.
						boolean wasRanged = MediaHelper.session.isRankingActive();
						
						if (which == 0) {
							if (!MediaHelper.session.isRankingActive()) {
								MediaHelper.session.setUserStatus(activity, 1);
								
								unitValue.setText(activity.getString(R.string.unit_metric));
							}
						} else {
							if (MediaHelper.session.isRankingActive()) {
								MediaHelper.session.setUserStatus(activity, 2);
								
								unitValue.setText(activity.getString(R.string.unit_imperial));
							}
						}
						
						if (wasRanged != MediaHelper.session.isRankingActive()) {
							if (SyncAlarmScheduler.hasActiveWidgets(activity)) {
								Intent ci = new Intent(activity, WidgetService.class);
								ci.setAction("com.drabevik.treadmill.WIDGET_ACTION_UPDATE_ALL");
								
								WidgetService.start(activity, ci);
							}
						}
					break; }
						
					// The week-based entries (types 2 and 12) are removed and rebuilt from the
					// first launch date on every pick in this case, even when the start day did
					// not change.
					case 2: {
						if (which == 0) {
							if (MediaHelper.session.startOfWeek == Calendar.SUNDAY) {
								MediaHelper.session.setStartOfWeek(activity, Calendar.MONDAY);
								
								weekStartValue.setText(activity.getString(R.string.monday));
								activity.tabBar = null;
							}
						} else {
							if (MediaHelper.session.startOfWeek == Calendar.MONDAY) {
								MediaHelper.session.setStartOfWeek(activity, Calendar.SUNDAY);
								
								weekStartValue.setText(activity.getString(R.string.sunday));
								activity.tabBar = null;
							}
						}
						
						//refresh timeline
						StepsManager stepsManager = MediaHelper.steps;
						List<Entry> toRemove = new ArrayList<Entry>();
						
						synchronized (stepsManager.lock) {
							for (Entry g : stepsManager.steps) {
								switch (g.type) {
									case 2:
									case 12:
										toRemove.add(g);
								}
							}
							
							stepsManager.steps.removeAll(toRemove);
						}
						
						SQLiteDatabase db = DatabaseManager.getInstance().acquire().getWritableDatabase();
						// The placeholders are bound to 2 and 12, the same types removed from
						// memory above.
						db.delete("events", "type IN (?, ?)", new String[] {
								String.valueOf(2),
								String.valueOf(12)
						});
						DatabaseManager.getInstance().release();
						
						ArrayList<Entry> toSave = new ArrayList<Entry>();
						// addWeekEntries fills toSave, and saveEvents then stores those entries.
						MediaHelper.steps.addWeekEntries(MediaHelper.session.firstLaunchDate, toSave);
						AppUtils.saveEvents(toSave);
					break; }
					
					// A real switch first registers the application context with the navigator,
					// then wipes history through clearHistory, then reports the new source.
					// Picking the current source does nothing.
					case 3: {
						int oldDataSource = MediaHelper.getDataSource(activity);
						
						if (which == 0) {
							if (oldDataSource != 1) {
								AppNavigator.getInstance().contexts.add(activity.getApplicationContext());
								
								clearHistory();
								AppNavigator.getInstance().onDataSourceSelected(1);
							}
						} else {
							if (oldDataSource != 2) {
								AppNavigator.getInstance().contexts.add(activity.getApplicationContext());
								
								clearHistory();
								AppNavigator.getInstance().onDataSourceSelected(2);
							}
						}
					break; }
					
					// Picking steps while distance is shown writes banner type 2, and picking
					// distance while steps is shown writes type 1. The value label changes only in
					// those two cases.
					case 4: {
						boolean wasDistance = MediaHelper.session.isHomeBannerShown();
						
						if (which == 0) {
							if (wasDistance) {
								MediaHelper.session.setHomeBannerType(activity, 2);
								
								stepsValue.setText(activity.getString(R.string.steps_upper_case));
							}
						} else {
							if (!wasDistance) {
								MediaHelper.session.setHomeBannerType(activity, 1);
								
								stepsValue.setText(activity.getString(R.string.distance));
							}
						}
					break; }
				}

				dialog.dismiss();
			}
		});

		d.show();
	}

	/**
	 * Builds a clickable, focusable horizontal row with a blue title that takes the free width and
	 * a value label on the right, centred vertically. Both labels receive the given ids and start
	 * with the title text, so callers look them up by id (as refreshAnalyticsText does) to set the
	 * value.
	 */
	public final LinearLayout createDoubleTextRow(int primaryId, int secondaryId, CharSequence title, Typeface type) {
		// 15 dp of padding, converted to pixels by the shared sizer and used on all four sides of
		// both labels.
		int p = sizer.dp(15);
		
		ShapeDrawable d = new ShapeDrawable(new RectShape());
		d.getPaint().setColor(0xFFFFFFFF);
		
		LinearLayout row = new LinearLayout(activity);
		row.setFocusable(true);
		DisplayHelper.setBackground(row, AppUtils.createStateDrawableWithStates(0xFFAAAAAA, d, enabledState));
		row.setOnClickListener(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		TextView label = new TextView(activity);
		label.setId(primaryId);
		label.setTextColor(0xFF448AFF);
		sizer.setTextSize(label, 18);
		
		label.setText(title);
		if (type != null)
			label.setTypeface(type);

		label.setPadding(p, p, p, p);
		// A width of 0 with weight 1 makes the title fill whatever space the wrap-content value
		// label leaves.
		label.setLayoutParams(new LinearLayout.LayoutParams(
				0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(label);

		label = new TextView(activity);
		label.setId(secondaryId);
		sizer.setTextSize(label, 18);

		label.setText(title);
		if (type != null)
			label.setTypeface(type);

		label.setPadding(p, p, p, p);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		label.setLayoutParams(params);
		row.addView(label);

		return row;
	}

	/**
	 * Builds a full-width single-line text button in blue on white. Text that is too long is cut
	 * with an ellipsis at the end, and the size is set to 20 through LayoutHelper.
	 */
	public final View createTextButton(String string) {
		int p = sizer.dp(15);
		TextView b = new TextView(activity);
		b.setOnClickListener(this);
		b.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Drawable d = new ColorDrawable(0xFFFFFFFF);
		DisplayHelper.setBackground(b, AppUtils.createStateDrawableWithStates(0xFFAAAAAA, d, enabledState));

		b.setTypeface(AppUtils.getRegularTypeface(activity));
		b.setText(string);
		b.setTextColor(0xFF448AFF);
		b.setSingleLine();
		b.setEllipsize(TextUtils.TruncateAt.END);

		b.setPadding(p, p, p, p);
		LayoutHelper.setTextSizeAndLayout(sizer, b, 20,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		return b;
	}

	/**
	 * Builds a full-width divider one dp high in light grey.
	 */
	public final View createDivider() {
		View v = new View(activity);
		DisplayHelper.setBackground(v, new ColorDrawable(0xFFF3F3F3));
		
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				sizer.dp(1)));

		return v;
	}

    /**
     * The incognito switch stores its state, sets segment flag 4, pushes a device update to the
     * server and logs an event only when it is turned on. The analytics switch only stores the
     * tracking request.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == incognitoSwitch) {
            MediaHelper.session.setInitialized(activity, isChecked);
            MediaHelper.session.setSegmentFlag4(activity, true);
            MediaHelper.serverSync.updateDevice(activity);

            if (isChecked) {
                AppNavigator.getInstance().logEvent("profile_incognito_change");
            }
        } else if (buttonView == analyticsSwitch) {
            MediaHelper.session.setTrackingWasRequested(activity, isChecked);
        }
    }

	/**
	 * From API 21 upward it uses the platform Switch. Below that, a drawn toggle is used, whose
	 * class depends on the SDK level (17, 14 and 11 are the cut-offs). The switch is not
	 * focusable, so focus and clicks go to the row, and a row tap toggles the switch.
	 */
	public final LinearLayout createSwitchRow(int id, CharSequence label, Typeface type, boolean checked) {
		int pd = sizer.dp(15);

		ShapeDrawable d = new ShapeDrawable(new RectShape());
		d.getPaint().setColor(0xFFFFFFFF);

		LinearLayout l = new LinearLayout(activity);
		l.setFocusable(true);
		DisplayHelper.setBackground(l, AppUtils.createStateDrawableWithStates(0xFFAAAAAA, d, enabledState));
		l.setOnClickListener(this);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView label1 = new TextView(activity);
		label1.setTextColor(0xFF448AFF);
		sizer.setTextSize(label1, 18);

		label1.setText(label);
		if (type != null)
			label1.setTypeface(type);

		label1.setPadding(pd, pd, pd, pd);
		label1.setLayoutParams(new LinearLayout.LayoutParams(
				0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		l.addView(label1);
		
		if (DeviceInfo.getSdkVersion() >= 21) {
			Switch sw = new Switch(activity);
			sw.setId(id);
			sw.setFocusable(false);
			sw.setPadding(pd, 0, pd, 0);
			sw.setChecked(checked);
			sw.setOnCheckedChangeListener(this);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			params.gravity = Gravity.CENTER_VERTICAL;
			
			sw.setLayoutParams(params);
			l.addView(sw);
		} else {
			// The toggle drawable is built only once, by the first switch row below API 21. Later
			// rows reuse it, each through its own CacheItemWrapper.
			if (toggleDrawable == null) {
				StateColorList trackColors = new StateColorList();
				trackColors.addState(new int[] { android.R.attr.state_checked }, trackOnColors);
				trackColors.addState(StateSet.WILD_CARD, trackOffColors);

				StateColorList thumbColors = new StateColorList();
				thumbColors.addState(new int[] { android.R.attr.state_checked }, thumbOnColors);
				thumbColors.addState(StateSet.WILD_CARD, thumbOffColors);

				// A size of 42 dp is converted to pixels, and half of it is passed as the next
				// argument.
				int size = sizer.dp(42);
				toggleDrawable = new ToggleDrawable(thumbColors, trackColors, size, size / 2, 0, 0.0f);
			}
			
			CacheItemWrapper wrapper = new CacheItemWrapper(toggleDrawable);
			int sdk = DeviceInfo.getSdkVersion();
			CompoundButton sw;
			if (sdk >= 17) {
				sw = new ModernToggle(activity, wrapper, checked);
			} else if (sdk >= 14) {
				sw = new IcsToggle(activity, wrapper, checked);
			} else if (sdk >= 11) {
				sw = new HoneycombToggle(activity, wrapper, checked);
			} else {
				sw = new LegacyToggle(activity, wrapper, checked);
			}
			
			sw.setId(id);
			sw.setFocusable(false);
			sw.setOnCheckedChangeListener(this);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			params.leftMargin = pd;
			params.rightMargin = pd;
			
			params.gravity = Gravity.CENTER_VERTICAL;
			sw.setLayoutParams(params);
			l.addView(sw);
		}

		return l;
	}

    /**
     * Syncs the switch with the stored request. The listener is removed around setChecked, so the
     * sync does not run onCheckedChanged and write the same value back.
     */
    public void refreshAnalyticsSwitch() {
        boolean requested = MediaHelper.session.trackingWasRequested;
        if (analyticsSwitch != null && requested != analyticsSwitch.isChecked()) {
            analyticsSwitch.setOnCheckedChangeListener(null);
            analyticsSwitch.setChecked(requested);
            analyticsSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Shows the price from the product JSON in half-transparent black. A null details value clears
     * the text.
     */
    public void showRemoveAdsPrice(SkuDetails details) {
	    TextView removeAdsCheck = (TextView) removeAdsRow.findViewById(R.id.settings_screen_remove_ads_check);

        removeAdsCheck.setTextColor(0x80000000);
        removeAdsCheck.setText(details != null ? details.b.optString("price") : "");
    }

    /**
     * Labels depend on the purchase: enabled/disabled when it is owned,
     * personalized/non-personalized otherwise, in green or red. Once the consent launch count
     * reaches 4 and the purchase is owned, the remove-ads row is detached. Nulling the field stops
     * a second removal, so a count of 3 leaves the row in place.
     */
    public void refreshAnalyticsText() {
        TextView primaryTextView = (TextView) consentRow.findViewById(R.id.settings_screen_analytics_primary);
        primaryTextView.setText(activity.getString(activity.inAppBought ? R.string.settings_label_analytics : R.string.settings_label_consent));

        TextView checkView = (TextView) consentRow.findViewById(R.id.settings_screen_analytics_check);
        if (MediaHelper.isAnalyticsEnabledByUser(activity)) {
            checkView.setTextColor(0xFF3B8029);
            checkView.setText(activity.getString(activity.inAppBought ? R.string.enabled : R.string.personalized));
        } else {
            checkView.setTextColor(0xFFDD3933);
            checkView.setText(activity.getString(activity.inAppBought ? R.string.disabled : R.string.non_personalized));
        }

        if (MediaHelper.getConsentLaunchCount(activity) >= 4 && activity.inAppBought) {
            if (removeAdsRow != null) {
                ViewGroup vg = (ViewGroup) removeAdsRow.getParent();
                vg.removeView(removeAdsRow);
                removeAdsRow = null;
            }
        }
    }
}
