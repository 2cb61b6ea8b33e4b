/*
 * Builds a profile card in code: avatar, walking totals, an optional Facebook login block, top
 * achievements, a daily step-goal editor and an active-since footer, stacked by RelativeLayout
 * BELOW rules keyed on view ids. The goal field starts from MediaHelper.timeline.defaultInterval
 * and moves by 500 through decrementGoal and incrementGoal, which disable minus at 2000 and plus
 * at 22000. A long press sets repeating so a runnable reposts itself every 250 ms. saveGoal pushes
 * a changed goal to the timeline, storage and sync and notifies count listeners;
 * registerScrollListener must be called separately for the avatar to follow scrolling.
 */
package app.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.GoalScreenActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import app.imaging.util.MediaHelper;
import app.listeners.CountListener;
import app.listeners.ListenerDispatcher;
import app.navigation.AppNavigator;
import app.calendar.model.Deadline;
import app.imaging.ImageMath;
import app.util.AppUtils;
import app.layout.LayoutHelper;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;

public class GoalCard extends RelativeLayout implements View.OnClickListener {
	
	public TopAchievementsView topBadgesView;
	
	/**
	 * Host scroll view; scrollListener reads its scrollY, and the constructor also sets its
	 * background colour.
	 */
	public final NestedScrollView scrollView;
	public final DisplayHelper dimens;
	public WalkStatsView totalsView;
	public ActivityLevelView avatarView;
	
	public TextView viewAll;
	public TextView goalText;
	/**
	 * Current daily step goal shown in goalText; the buttons change it in memory only, and nothing
	 * is stored until saveGoal runs.
	 */
	public int goal;
	
	/**
	 * Cleared on each accepted login tap so further taps are ignored until setFbLoginState or
	 * resetGoal sets it back to true.
	 */
	public boolean canLoginFb = true;
	public OnClickListener facebookLogin = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!canLoginFb) {
				return;
			}
			canLoginFb = false;
			// The context is cast to Activity, so the card must be built from an activity context
			// or this tap throws ClassCastException.
			MediaHelper.facebookLogin.logIn((Activity)getContext());
		}
	};
	
	public GoalCard(NestedScrollView parent, final DisplayHelper dimens) {
		super(parent.getContext());
		
		// Each child below is placed with a BELOW rule naming the id of the view above it, so the
		// ids set here form one vertical chain and renaming or dropping one detaches everything
		// under it.
		this.scrollView = parent;
		parent.setBackgroundColor(-1);
		final Context cntx = getContext();
		
		this.dimens = dimens;
		// Set before createGoalControls runs, because that method shows this value and sets the
		// initial button states from it.
		goal = MediaHelper.timeline.defaultInterval;
		
		RelativeLayout.LayoutParams params;
		
		avatarView = new ActivityLevelView(cntx);
		avatarView.setId(R.id.profile_screen_cpv);
		// Taken from the self friend once here; refreshAvatar and setAvatar replace it later.
		avatarView.setImageBitmap(MediaHelper.friendsStore.getSelfFriend().getImage());
		avatarView.setPrimaryColor(-13456132);
		avatarView.setAllowAvatarClicks(true);
		
		// Full width and 300 dp high, pinned to the parent's top; the first divider hangs from it.
		params = new RelativeLayout.LayoutParams(-1, dimens.dp(300));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		avatarView.setLayoutParams(params);
		this.addView(avatarView);
		
		View div_2 = createDivider(R.id.profile_screen_div_two, R.id.profile_screen_cpv);
		this.addView(div_2);
		
		totalsView = new WalkStatsView(cntx, MediaHelper.calendarSource.getSteps(1L), MediaHelper.calendarSource.getDistance(1L));
		totalsView.setId(R.id.profile_screen_totals);
		
		params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(RelativeLayout.BELOW, R.id.profile_screen_div_two);
		totalsView.setLayoutParams(params);
		this.addView(totalsView);
		
		View div_3 = createDivider(R.id.profile_screen_div_three, R.id.profile_screen_totals);
		this.addView(div_3);
		// Login state is read once: it decides whether the FB block exists and which view the
		// badges row hangs from; later changes only go through setFbLoginState.
		final boolean fbLoggedIn = MediaHelper.facebookLogin.isLoggedIn();
		
		if(!fbLoggedIn) {
			RelativeLayout temp = getFBContainer();
			
			params = new RelativeLayout.LayoutParams(-1, -2);
			params.addRule(RelativeLayout.BELOW, R.id.profile_screen_div_three);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			temp.setLayoutParams(params);
			this.addView(temp);
		}
		
		TextView worstBadges = new TextView(cntx);
		worstBadges.setTypeface(AppUtils.getRegularTypeface(cntx));
		worstBadges.setId(R.id.profile_screen_badges_label);
		worstBadges.setText(cntx.getString(R.string.badges));
		worstBadges.setTextColor(-9342607);
		worstBadges.setSingleLine();
		dimens.setTextSize(worstBadges, 20);
		
		params = new RelativeLayout.LayoutParams(-2, -2);
		// When logged in the FB container is never added, so the label anchors to the third
		// divider instead; the view-all link uses the same choice so both sit on one row.
		params.addRule(RelativeLayout.BELOW, fbLoggedIn ? R.id.profile_screen_div_three : R.id.profile_screen_fb_container);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(dimens.dp(16), dimens.dp(18), 0, 0);
		worstBadges.setLayoutParams(params);
		this.addView(worstBadges);
		
		viewAll = new TextView(cntx);
		viewAll.setTypeface(AppUtils.getLightTypeface(cntx));
		viewAll.setText(R.string.view_all);
		viewAll.setTextColor(-13456132);
		viewAll.setSingleLine();
		dimens.setTextSize(viewAll, 14);
		
		params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.BELOW, fbLoggedIn ? R.id.profile_screen_div_three : R.id.profile_screen_fb_container);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, dimens.dp(22), dimens.dp(18), 0);
		viewAll.setLayoutParams(params);
		// Routed to this card's onClick, which matches it by reference before the id switch.
		viewAll.setOnClickListener(this);
		this.addView(viewAll);
		
		// This card is passed in; onClick handles the profile_screen_top_* ids and casts the item
		// views to TopAchievementsView.AchievementItemView.
		topBadgesView = new TopAchievementsView(cntx, dimens, this);
		topBadgesView.setId(R.id.profile_screen_top_badges);
		
		params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(RelativeLayout.BELOW, R.id.profile_screen_badges_label);
		params.setMargins(dimens.dp(16), dimens.dp(8), dimens.dp(16), dimens.dp(18));
		topBadgesView.setLayoutParams(params);
		this.addView(topBadgesView);
		
		View div_4 = createDivider(R.id.profile_screen_div_four, R.id.profile_screen_top_badges);
		this.addView(div_4);
		
		LinearLayout goalContainer = new LinearLayout(cntx);
		goalContainer.setId(R.id.profile_screen_goal_container);
		goalContainer.setOrientation(LinearLayout.VERTICAL);
		
		params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(RelativeLayout.BELOW, R.id.profile_screen_div_four);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		goalContainer.setLayoutParams(params);
		this.addView(goalContainer);
		
		TextView title = new TextView(cntx);
		title.setTextColor(-9342607);
		title.setTypeface(AppUtils.getRegularTypeface(cntx));
		title.setText(cntx.getString(R.string.daily_goal));
		title.setMaxLines(1);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setGravity(Gravity.LEFT);
		dimens.setTextSize(title, 20);
		
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(-1, -2);
		pp.topMargin = dimens.dp(5);
		pp.leftMargin = dimens.dp(12);
		title.setLayoutParams(pp);
		goalContainer.addView(title);
		
		TextView desc = new TextView(cntx);
		desc.setTextColor(-2140049039);
		desc.setTypeface(AppUtils.getRegularTypeface(cntx));
		desc.setText(cntx.getString(R.string.daily_goal_info));
		desc.setEllipsize(TextUtils.TruncateAt.END);
		desc.setGravity(Gravity.CENTER_HORIZONTAL);
		desc.setPadding(dimens.dp(12), 0, dimens.dp(12), 0);
		LayoutHelper.setTextSizeAndLayout(dimens, desc, 12, -1, -2);
		goalContainer.addView(desc);
		
		// Also assigns goalText, minusButton and plusButton, which decrementGoal, incrementGoal
		// and resetGoal use afterwards.
		View goalControls = createGoalControls();
		goalContainer.addView(goalControls);
		
		TextView steps = new TextView(cntx);
		steps.setTextColor(-12285185);
		steps.setTypeface(AppUtils.getRegularTypeface(cntx));
		steps.setText(cntx.getString(R.string.steps));
		steps.setEllipsize(TextUtils.TruncateAt.END);
		dimens.setTextSize(steps, 12);
		
		pp = new LinearLayout.LayoutParams(-2, -2);
		pp.gravity = Gravity.CENTER_HORIZONTAL;
		pp.bottomMargin = dimens.dp(5);
		steps.setLayoutParams(pp);
		goalContainer.addView(steps);
		
		View div_5 = createDivider(R.id.profile_screen_div_five, R.id.profile_screen_goal_container);
		this.addView(div_5);
		
		// Formatted with SimpleDateFormat's default locale and time zone.
		final long safe = MediaHelper.calendarSource.getStartMillis(1L);
		final String info = new SimpleDateFormat("dd.MM.yyyy").format(Long.valueOf(safe));
		
		TextView bottom = new TextView(cntx);
		bottom.setId(R.id.profile_screen_active_since);
		bottom.setTypeface(AppUtils.getRegularTypeface(cntx), Typeface.BOLD);
		bottom.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		bottom.setPadding(0, dimens.dp(18), 0, 0);
		
		final StringBuilder builder = new StringBuilder();
		builder.append(cntx.getString(R.string.active_since));
		
		// The spans start at the newline, so only the date part is shrunk to 0.72 and recoloured;
		// e.g. a 12-character label plus the newline and a 10-character date gives a span from 12
		// to 23.
		final int originLength = builder.length();
		builder.append('\n');
		builder.append(info);
		final SpannableString str = new SpannableString(builder.toString());
		str.setSpan(new RelativeSizeSpan(0.72f), originLength, builder.length(), 0);
		str.setSpan(new ForegroundColorSpan(-671088640), originLength, builder.length(), 0);
		bottom.setText(str);
		
		bottom.setTextColor(-2140049039);
		bottom.setBackgroundColor(-789517);
		dimens.setTextSize(bottom, 16);
		bottom.setLineSpacing(0f, 1.2f);
		
		// The footer is 100 dp high under the fifth divider and closes the card.
		params = new RelativeLayout.LayoutParams(-1, dimens.dp(100));
		params.addRule(RelativeLayout.BELOW, R.id.profile_screen_div_five);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottom.setLayoutParams(params);
		this.addView(bottom);
	}
	
	/**
	 * The constructor does not call this, so the avatar ignores scrolling until a caller does.
	 */
	public void registerScrollListener() {
		final ViewTreeObserver observer = this.scrollView.getViewTreeObserver();
		observer.addOnScrollChangedListener(this.scrollListener);
	}
	
	/**
	 * Returns a full-width 1 dp line placed below the view whose id is below; the caller adds it
	 * to the card.
	 */
	public final View createDivider(final int id, final int below) {
		final View res = new View(this.getContext());
		res.setId(id);
		DisplayHelper.setBackground(res, new ColorDrawable(-2631721));
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, this.dimens.dp(1));
		params.addRule(RelativeLayout.BELOW, below);
		res.setLayoutParams(params);
		return res;
	}
	
	public final View createGoalControls() {
		final Context cntx = this.getContext();
		RelativeLayout base = new RelativeLayout(cntx);
		base.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		
		goalText = new TextView(cntx);
		goalText.setTextColor(-12285185);
		// A generated id is needed because the minus and plus buttons anchor to it with LEFT_OF
		// and RIGHT_OF.
		goalText.setId(DeviceInfo.generateViewId());
		goalText.setTypeface(AppUtils.getThinTypeface(cntx));
		goalText.setText(AppUtils.formatNumber(goal));
		goalText.setLines(1);
		goalText.setEllipsize(TextUtils.TruncateAt.END);
		goalText.setGravity(Gravity.CENTER_HORIZONTAL);
		dimens.setTextSize(goalText, 45);
		// A tap on the number opens the goal dial; the host reads its result (request 5).
		goalText.setOnClickListener(this);
		
		// 150 dp wide and centred, so the 35 dp buttons sit 20 dp outside each of its edges.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.dimens.dp(150), -2);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		goalText.setLayoutParams(params);
		base.addView(goalText);
		
		Drawable minusNormal = AppUtils.createOvalDrawable(-12285185);
		Drawable minusPressed = AppUtils.createOvalDrawable(-14972735);
		
		minusButton = new ImageView(cntx);
		minusButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		minusButton.setImageDrawable(this.dimens.getDrawable(R.drawable.minus));
		DisplayHelper.setBackground(minusButton, AppUtils.createPressedStateDrawable(minusNormal, minusPressed));
		
		params = new RelativeLayout.LayoutParams(this.dimens.dp(35), this.dimens.dp(35));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.LEFT_OF, goalText.getId());
		params.rightMargin = dimens.dp(20);
		minusButton.setLayoutParams(params);
		
		// A short tap lowers the goal once through decrementGoal; the long-press listener below
		// starts the repeating path.
		minusButton.setOnClickListener(new MinusClickListener(this));
		base.addView(minusButton);
		
		// The initial state uses the same bound as decrementGoal: at or below 2000 minus starts
		// disabled and dimmed to 0.65.
		if (goal <= 2000) {
			minusButton.setEnabled(false);
			minusButton.setAlpha(0.65f);
		}
		
		minusButton.setOnLongClickListener(new MinusLongClickListener(this));
		minusButton.setOnTouchListener(new HostTouchListener(this));
		
		Drawable plusNormal = AppUtils.createOvalDrawable(-12285185);
		Drawable plusPressed = AppUtils.createOvalDrawable(-14972735);
		
		plusButton = new ImageView(cntx);
		plusButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		plusButton.setImageDrawable(this.dimens.getDrawable(R.drawable.plus));
		DisplayHelper.setBackground(plusButton, AppUtils.createPressedStateDrawable(plusNormal, plusPressed));
		
		params = new RelativeLayout.LayoutParams(this.dimens.dp(35), this.dimens.dp(35));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.RIGHT_OF, goalText.getId());
		params.leftMargin = this.dimens.dp(20);
		plusButton.setLayoutParams(params);
		plusButton.setOnClickListener(new HostClickListener(this));
		plusButton.setOnLongClickListener(new HostLongClickListener(this));
		plusButton.setOnTouchListener(new TouchCancelListener(this));
		
		base.addView(plusButton);
		
		// Mirror of the minus check: at or above 22000 plus starts disabled and dimmed.
		if (goal >= 22000) {
			plusButton.setEnabled(false);
			plusButton.setAlpha(0.65f);
		}
		
		return base;
	}
	
	private RelativeLayout getFBContainer() {
		final Context cntx = getContext();
		
		RelativeLayout res = new RelativeLayout(cntx);
		res.setId(R.id.profile_screen_fb_container);
		
		// 10 dp, used as the promo's top margin and as part of the divider offset below.
		final int boundsDimension = this.dimens.dp(10);
		RelativeLayout.LayoutParams params;
		
		final TextView fbLoginPromo = new TextView(cntx);
		fbLoginPromo.setTypeface(AppUtils.getLightTypeface(cntx));
		fbLoginPromo.setId(DeviceInfo.generateViewId());
		fbLoginPromo.setText(cntx.getString(R.string.fb_login_promotion));
		fbLoginPromo.setTextColor(-9342607);
		dimens.setTextSize(fbLoginPromo, 16);
		fbLoginPromo.setGravity(Gravity.CENTER_HORIZONTAL);
		
		params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin = boundsDimension;
		params.leftMargin = params.rightMargin = this.dimens.dp(25);
		fbLoginPromo.setLayoutParams(params);
		res.addView(fbLoginPromo);
		
		Drawable fbIcon = this.dimens.getDrawable(R.drawable.facebook_small);
		
		// The only assignment of fbButton, so it stays null when the user was already logged in
		// when the card was built.
		this.fbButton = new TextView(cntx);
		this.fbButton.setId(DeviceInfo.generateViewId());
		
		int padding = this.dimens.dp(6);
		DisplayHelper.setBackground(this.fbButton, AppUtils.createPressedStateDrawable(this.dimens.getDrawable(R.drawable.button_goal_login_normal), this.dimens.getDrawable(R.drawable.button_fb_login_bg_pressed)));
		this.fbButton.setTypeface(AppUtils.getRegularTypeface(cntx));
		this.fbButton.setTextColor(AppUtils.createColorStateList(-13456132, 0xFFFFFFFF));
		this.fbButton.setText(cntx.getString(R.string.login_fb));
		this.fbButton.setGravity(Gravity.CENTER);
		this.fbButton.setSingleLine();
		this.fbButton.setEllipsize(TextUtils.TruncateAt.END);
		this.fbButton.setMaxWidth(this.dimens.dp(280));
		this.fbButton.setPadding(padding, 0, this.dimens.dp(12), 0);
		this.fbButton.setCompoundDrawablePadding(this.dimens.dp(5));
		this.fbButton.setCompoundDrawablesWithIntrinsicBounds(fbIcon, null, null, null);
		dimens.setTextSize(fbButton, 14);
		fbButton.setOnClickListener(facebookLogin);
		
		params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.BELOW, fbLoginPromo.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = this.dimens.dp(10);
		this.fbButton.setLayoutParams(params);
		res.addView(this.fbButton);
		
		View leftDiv = new View(cntx);
		DisplayHelper.setBackground(leftDiv, new ColorDrawable(-789517));
		// lines up with the vertical middle of the login button
		final int deviceDimension = this.dimens.getDrawable(R.drawable.button_goal_login_normal).getIntrinsicHeight() / 2 + boundsDimension;
		// The button's top margin of 10 dp equals boundsDimension, so this offset from the promo's
		// bottom is the button top plus half the drawable height.
		params = new RelativeLayout.LayoutParams(-1, this.dimens.dp(1));
		params.addRule(RelativeLayout.BELOW, fbLoginPromo.getId());
		// Spans from the left edge up to 10 dp short of the button; rightDiv mirrors it on the
		// other side.
		params.addRule(RelativeLayout.LEFT_OF, this.fbButton.getId());
		params.topMargin = deviceDimension;
		params.rightMargin = this.dimens.dp(10);
		leftDiv.setLayoutParams(params);
		res.addView(leftDiv);
		
		View rightDiv = new View(cntx);
		DisplayHelper.setBackground(rightDiv, new ColorDrawable(-789517));
		params = new RelativeLayout.LayoutParams(-1, this.dimens.dp(1));
		params.addRule(RelativeLayout.BELOW, fbLoginPromo.getId());
		params.addRule(RelativeLayout.RIGHT_OF, this.fbButton.getId());
		params.topMargin = deviceDimension;
		params.leftMargin = this.dimens.dp(10);
		rightDiv.setLayoutParams(params);
		res.addView(rightDiv);
		
		return res;
	}
	
	public TextView fbButton;
	
	/**
	 * Re-enables login taps in both cases; when fbButton was never built only that flag changes.
	 * Logged in: the listener and icon are removed and the button is disabled with a success
	 * background. Otherwise the login text, listener, pressed-state background, colours and icon
	 * are restored.
	 */
	public void setFbLoginState(boolean logedIn) {
		canLoginFb = true;
		if (fbButton != null) {
			if (logedIn) {
				fbButton.setOnClickListener(null);
				fbButton.setText(getContext().getString(R.string.login_success));
				fbButton.setTextColor(-10571008);
				DisplayHelper.setBackground(fbButton, dimens.getDrawable(R.drawable.button_goal_login_success));
				fbButton.setEnabled(false);
				fbButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				fbButton.setEnabled(true);
				fbButton.setOnClickListener(facebookLogin);
				fbButton.setText(getContext().getString(R.string.login_fb));
				DisplayHelper.setBackground(fbButton, AppUtils.createPressedStateDrawable(dimens.getDrawable(R.drawable.button_goal_login_normal), dimens.getDrawable(R.drawable.button_goal_login_pressed)));
				fbButton.setTextColor(AppUtils.createColorStateList(-13456132, 0xFFFFFFFF));
				Drawable fbIcon = dimens.getDrawable(R.drawable.facebook_small);
				fbButton.setCompoundDrawablePadding(dimens.dp(3));
				fbButton.setCompoundDrawablesWithIntrinsicBounds(fbIcon, null, null, null);
			}
		}
	}
	
	public TopAchievementsView getTopBadgesCategory() {
		return this.topBadgesView;
	}
	
	public void setAvatar(Bitmap bmp) {
		avatarView.setImageBitmap(bmp);
	}
	
	/**
	 * Keeps the current image when the self friend has no bitmap.
	 */
	public void refreshAvatar() {
		final Bitmap bmp = MediaHelper.friendsStore.getSelfFriend().getImage();
		if (bmp != null) {
			if (avatarView != null) {
				avatarView.setImageBitmap(bmp);
			}
		}
	}
	
	//BUTTONS
	
	public ImageView minusButton; 
	public ImageView plusButton;
	
	public boolean repeating;
	
	/**
	 * Has no lower check itself and relies on minus being disabled at 2000. Example: from 2500 the
	 * goal becomes 2000, plus stays enabled (below 22000) and minus is disabled; from 22000 it
	 * becomes 21500 and plus is enabled again.
	 */
	public static void decrementGoal(final GoalCard owner) {
		owner.goal -= 500;
		owner.goalText.setText(AppUtils.formatNumber(owner.goal));
		if (owner.goal < 22000) {
			owner.plusButton.setEnabled(true);
			owner.plusButton.setAlpha(1f);
		}
		if (owner.goal <= 2000) {
			owner.minusButton.setEnabled(false);
			owner.minusButton.setAlpha(0.65f);
		}
	}
	
	/**
	 * Steps only while repeating is true and the goal is above 2000, then reposts itself after 250
	 * ms until the goal reaches 2000 or repeating is cleared. Example: from 3500 it runs three
	 * times, to 3000, 2500 and 2000, and stops without reposting.
	 */
	public Runnable decrementRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (repeating && goal > 2000) {
				decrementGoal(GoalCard.this);
				if (goal > 2000) {
					postDelayed(decrementRunnable, 250l);
				}
			}
		}
	};
	
	/**
	 * Has no upper check itself and relies on plus being disabled at 22000. Example: from 21500
	 * the goal becomes 22000 and plus is disabled; from 2000 it becomes 2500 and minus is enabled
	 * again.
	 */
	public static void incrementGoal(final GoalCard owner) {
		owner.goal += 500;
		owner.goalText.setText(AppUtils.formatNumber(owner.goal));
		if (owner.goal >= 22000) {
			owner.plusButton.setEnabled(false);
			owner.plusButton.setAlpha(0.65f);
		}
		if (owner.goal > 2000) {
			owner.minusButton.setEnabled(true);
			owner.minusButton.setAlpha(1f);
		}
	}
	
	/**
	 * Upward twin of decrementRunnable: from 20500 it runs three times, reaching 22000, then
	 * stops; clearing repeating also stops it at the next run.
	 */
	public Runnable incrementRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (repeating && goal < 22000) {
				incrementGoal(GoalCard.this);
				if (goal < 22000) {
					postDelayed(incrementRunnable, 250l);
				}
			}
		}
	};
	
	/**
	 * Discards unsaved edits by reloading the stored default, re-enables login taps, refreshes the
	 * avatar and recomputes both buttons with the 2000 and 22000 bounds; the null checks guard the
	 * control fields.
	 */
	public void resetGoal() {
		canLoginFb = true;
		goal = MediaHelper.timeline.defaultInterval;
		if (goalText != null) {
			goalText.setText(AppUtils.formatNumber(goal));
		}
		refreshAvatar();
		goal = MediaHelper.timeline.defaultInterval;
		
		if (minusButton != null) {
			if (goal <= 2000) {
				minusButton.setEnabled(false);
				minusButton.setAlpha(0.65f);
			} else {
				minusButton.setEnabled(true);
				minusButton.setAlpha(1f);
			}
		}
		
		if (plusButton != null) {
			if (goal >= 22000) {
				plusButton.setEnabled(false);
				plusButton.setAlpha(0.65f);
			} else {
				plusButton.setEnabled(true);
				plusButton.setAlpha(1f);
			}
		}
	}
	
	public void refreshTotals() {
		// Shows the self friend's level as '#' followed by the number, e.g. level 7 gives #7, then
		// updates the distance in the totals view.
		avatarView.levelNumber.setText(LayoutHelper.newBuilder("#").append(String.valueOf(MediaHelper.friendsStore.getSelfFriend().level)).toString());
		totalsView.updateDistance(MediaHelper.calendarSource.getDistance(1L));
	}
	
	/**
	 * Does nothing when the goal equals the stored default. Otherwise one event per day is kept.
	 * The first change of the day adds an event, and later changes overwrite it with the new goal
	 * and time and mark it not synced.
	 */
	public void saveGoal() {
		final int newGoal = this.goal;
		if (newGoal != MediaHelper.timeline.defaultInterval) {
			// The default is updated first, so calling saveGoal again with the same goal returns
			// early.
			MediaHelper.timeline.defaultInterval = this.goal;
			Deadline newEvent;
			// today's event, if there is one
			newEvent = MediaHelper.timeline.findEventOnDay(Calendar.getInstance());
	        if (newEvent == null) {
				// добавляем цель
				newEvent = new Deadline(this.goal, System.currentTimeMillis());
				MediaHelper.timeline.events.add(newEvent);
				// Logged only when a new event is added, not when today's event is rewritten.
				AppNavigator.getInstance().logEventWithParam("profile_goal_change", "source", "goal_change_controller");
			} else {
				// goal edited again today, update the existing event
				newEvent.steps = this.goal;
				newEvent.date = System.currentTimeMillis();
				newEvent.synced = false;
			}
	        // Both paths then persist the event and the step target.
	        AppUtils.upsertGoal(newEvent);
	        MediaHelper.steps.saveTarget(this.goal);
			// flags aliases the session's array, so entry 3 is set to 1 in place before the whole
			// array is joined and saved.
			final int[] flags = MediaHelper.session.segments;
			flags[3] = 1;
			MediaHelper.saveSegmentString(this.getContext(), ImageMath.joinInts(flags));
			MediaHelper.serverSync.updateDevice(this.getContext());
			final ListenerDispatcher dispatcher = MediaHelper.dispatcher;
			final int count = this.goal;
			
			// References are weak; cleared ones are skipped but left in the list, and each live
			// listener receives the new goal.
			final ArrayList<WeakReference<CountListener>> items = dispatcher.countListeners;
			if (items != null && items.size() > 0) {
				WeakReference<CountListener> reference;
				CountListener item;
				for (final Iterator<WeakReference<CountListener>> iterator = dispatcher.countListeners.iterator(); iterator.hasNext();) {
					reference = iterator.next();
					item = reference.get();
					if (item != null) {
						item.onCount(count);
					}
				}
			}
		}
	}
	
	/**
	 * On every scroll change of the observed tree it hands the scroll view's current scrollY to
	 * the avatar.
	 */
	public ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		
		@Override
		public void onScrollChanged() {
			avatarView.applyScrollOffset(scrollView.getScrollY());
		}
	};
	
	/**
	 * viewAll and the top distance button open the badge list with argument 4, and the special and
	 * steps buttons open it with 5 and 2; item views open badge detail instead.
	 */
	@Override
	public void onClick(View view) {
		if (view == viewAll) {
			AppNavigator.getInstance().openBadges(getContext(), 4);
		} else if (view == goalText) {
			((Activity) getContext()).startActivityForResult(new Intent(getContext(), GoalScreenActivity.class), 5);
		} else {
			
			switch (view.getId()) {
				case R.id.profile_screen_top_distance_button:
					AppNavigator.getInstance().openBadges(getContext(), 4);
					break;
				case R.id.profile_screen_top_distance_item:
				case R.id.profile_screen_top_special_item:
				case R.id.profile_screen_top_steps_item: {
					final TopAchievementsView.AchievementItemView item = (TopAchievementsView.AchievementItemView)view;
					// position of the item among the achievements that are present
					final int id = view.getId();
					// The steps item is always index 0, the distance item counts firstAchievement,
					// and the special item counts first and second; e.g. with both present the
					// special item is index 2.
					int index = 0;
					if (id == R.id.profile_screen_top_distance_item) {
						index = this.topBadgesView.firstAchievement != null ? 1 : 0;
					} else if (id == R.id.profile_screen_top_special_item) {
						index = (this.topBadgesView.firstAchievement != null ? 1 : 0)
								+ (this.topBadgesView.secondAchievement != null ? 1 : 0);
					}
					AppNavigator.getInstance().openBadgeDetailWithTransition(AppNavigator.getInstance().currentActivity, 
							this.topBadgesView.getTopAchievements(), index, item.getImageView());
					break;
				}
				case R.id.profile_screen_top_special_button:
					AppNavigator.getInstance().openBadges(getContext(), 5);
					break;
				case R.id.profile_screen_top_steps_button:
					AppNavigator.getInstance().openBadges(getContext(), 2);
			}
		}
	}
}
