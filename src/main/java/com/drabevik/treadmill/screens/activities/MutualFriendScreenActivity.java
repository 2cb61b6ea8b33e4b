package com.drabevik.treadmill.screens.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.sync.ServerSync;
import app.sync.MutualFriendsTask;
import app.listeners.ListenerDispatcher;
import app.listeners.TimedEventListener;
import app.listeners.TimestampListener;
import app.calendar.model.Tile;
import app.imaging.util.MediaHelper;
import app.report.listeners.BaseToolbarActivity;
import app.report.listeners.AvatarLoadCallback;
import app.report.listeners.MutualFriendsCallback;
import app.report.listeners.SetActivityCountsRunnable;
import app.calendar.FriendsPanel;
import app.calendar.ToggleScrollView;
import app.calendar.IconLabelView;
import app.calendar.ProfileLayout;
import app.navigation.AppNavigator;
import app.purchase.CallbackRegistry;
import app.fitness.FriendsOfFriendsThread;
import app.util.AppUtils;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.common.Prefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class MutualFriendScreenActivity extends BaseToolbarActivity implements TimedEventListener {
	public TextView activeSinceView;
	public ToggleScrollView scrollView;
	public Tile user;
	public ProfileLayout headerView;
	public TextView declineButton;
	public FriendsPanel friendsListView;
	public boolean requestInProgress, shouldUpdate;
	public TextView hideSuggestionsButton;
	public IconLabelView sendRequestButton;
	
	@Override
	public void loadData() {
		rootLayout.setBackgroundColor(0xfff3f3f3);
		scrollView = new ToggleScrollView(this);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(RelativeLayout.BELOW, appBar.getId());
		scrollView.setLayoutParams(params);
		rootLayout.addView(scrollView);
		
		RelativeLayout contentLayout = new RelativeLayout(this);
		contentLayout.setBackgroundColor(0xfff3f3f3);
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				headerView.applyScrollOffset(scrollView.getScrollY());
			}
		});
		
		int padding = config.dp(12);
		
		headerView = new ProfileLayout(this, null);
		headerView.setId(R.id.mutual_screen_cpv);
		headerView.setPrimaryColor(0xff448aff);
		params = new RelativeLayout.LayoutParams(-1, config.dp(325));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headerView.setLayoutParams(params);
		contentLayout.addView(headerView);
		headerView.bringToFront();
		
		sendRequestButton = new IconLabelView(this, config, R.drawable.add_friend, getString(R.string.send_friend_request),
											  config.getDrawable(R.drawable.button_fb_login_bg_pressed),
											  config.getDrawable(R.drawable.button_add_friends_bg_pressed),
											  0xff083871, 16, 32, 5, 1, false);
		sendRequestButton.setId(R.id.mutual_screen_send_request);
		params = new RelativeLayout.LayoutParams(config.dp(250), config.dp(38));
		params.addRule(RelativeLayout.BELOW, R.id.mutual_screen_cpv);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = -config.dp(75);
		sendRequestButton.setLayoutParams(params);
		contentLayout.addView(sendRequestButton);
		
		declineButton = new TextView(this);
		declineButton.setId(R.id.mutual_screen_decline);
		declineButton.setText(getString(R.string.decline));
		declineButton.setTypeface(AppUtils.getRegularTypeface(this));
		config.setTextSize(declineButton, 18);
		declineButton.setTextColor(AppUtils.createColorStateList(0xff000000, 0x3f000000));
		declineButton.setGravity(Gravity.CENTER);
		params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.BELOW, R.id.mutual_screen_send_request);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, config.dp(10), 0, config.dp(5));
		declineButton.setLayoutParams(params);
		declineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (declineButton != null) {
					declineButton.setAlpha(0.5f);
					declineButton.setEnabled(false);
				}
				
				sendRequestButton.setText(getText(R.string.send_friend_request));
				sendRequestButton.setOnClickListener(sendRequestListener);
				sendRequestButton.setEnabled(true);
				sendRequestButton.setAlpha(1.0f);
				sendRequestButton.setImg(config.getDrawable(R.drawable.icon_stranger_add_friend));
				sendRequestButton.applyBackground(config.getDrawable(R.drawable.button_fb_login_bg_pressed), config.getDrawable(R.drawable.button_add_friends_bg_pressed));
				sendRequestButton.setLabelColor(0xffffffff, (int) 0xff083871);
				
				user.locked = false;
				declineButton.setVisibility(View.GONE);
				declineButton.setEnabled(false);
				
				user.state = 2;
				AppUtils.updateUser(user);
				
				MediaHelper.serverSync.declineFriendRequest(MutualFriendScreenActivity.this, user);

				MediaHelper.steps.removeEvent(user.localId);
				
				AppNavigator navigator = AppNavigator.getInstance();
				navigator.lastUpdateTime = user.remoteId;
				navigator.tempPhotoPath = "friend_declined_you";
			}
		});
		contentLayout.addView(declineButton);
		
		friendsListView = new FriendsPanel(this, config, false);
		friendsListView.setId(R.id.mutual_screen_f_friends);
		friendsListView.setMinimumHeight(config.dp(125));
		params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(RelativeLayout.BELOW, R.id.mutual_screen_decline);
		params.leftMargin = params.rightMargin = padding;
		params.topMargin = config.dp(10);
		friendsListView.setLayoutParams(params);
		contentLayout.addView(friendsListView);
		
		activeSinceView = new TextView(this);
		activeSinceView.setId(R.id.mutual_screen_active_since);
		activeSinceView.setTypeface(AppUtils.getRegularTypeface(this), Typeface.BOLD);
		activeSinceView.setTextColor(0xff717171);
		activeSinceView.setGravity(Gravity.CENTER);
		config.setTextSize(activeSinceView, 18);
		activeSinceView.setLineSpacing(0, 1.2f);
		params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.BELOW, R.id.mutual_screen_f_friends);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, config.dp(8), 0, config.dp(8));
		activeSinceView.setLayoutParams(params);
		contentLayout.addView(activeSinceView);
		
		View divider = new View(this);
		divider.setId(R.id.mutual_screen_divider);
		DisplayHelper.setBackground(divider, new ColorDrawable(0xffd7d7d7));
		params = new RelativeLayout.LayoutParams(-1, config.dp(1));
		params.addRule(RelativeLayout.BELOW, R.id.mutual_screen_active_since);
		divider.setLayoutParams(params);
		contentLayout.addView(divider);
		
		int size = config.dp(225);
		hideSuggestionsButton = new TextView(this);
		hideSuggestionsButton.setId(R.id.mutual_screen_hide_suggestions);
		hideSuggestionsButton.setText(getString(R.string.hide_from_suggestions));
		hideSuggestionsButton.setTypeface(AppUtils.getRegularTypeface(this));
		config.setTextSize(hideSuggestionsButton, 18);
		hideSuggestionsButton.setTextColor(AppUtils.createColorStateList(0xffdb0016, 0xffffffff));
		hideSuggestionsButton.setGravity(Gravity.CENTER);
		Drawable normal = config.getDrawable(R.drawable.button_delete_friend_normal);
		Drawable pressed = config.getDrawable(R.drawable.button_delete_friend_pressed);
		DisplayHelper.setBackground(hideSuggestionsButton, AppUtils.createPressedStateDrawable(normal, pressed));
		params = new RelativeLayout.LayoutParams(size, -2);
		params.addRule(RelativeLayout.BELOW, R.id.mutual_screen_divider);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.setMargins(0, config.dp(10), 0, config.dp(15));
		hideSuggestionsButton.setLayoutParams(params);
		hideSuggestionsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long userId = user.remoteId;
				SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
				Set<String> hiddens = prefs.getStringSet("hidden_users", null);
				if (hiddens == null) {
					hiddens = new TreeSet<String>();
				}
				Set<String> newSet = new TreeSet<String>();
				newSet.addAll(hiddens);
				String strId = String.valueOf(userId);
				if (!hiddens.contains(strId)) {
					newSet.add(strId);
				}
				Prefs.save(prefs.edit().putStringSet("hidden_users", newSet), true);

				AppNavigator navigator = AppNavigator.getInstance();
				long hiddenId = user.remoteId;
				// Tell the registered listeners that this user is hidden now
				ListenerDispatcher dispatcher = MediaHelper.dispatcher;
				ArrayList<WeakReference<TimestampListener>> listeners = dispatcher.timestampListeners;
				if (listeners != null && listeners.size() > 0 && hiddenId != -1) {
					for (WeakReference<TimestampListener> reference : listeners) {
						TimestampListener listener = reference.get();
						if (listener != null) {
							listener.onTimestamp(hiddenId);
						}
					}
				}
				if (navigator.selectedIds == null) {
					navigator.selectedIds = new ArrayList<>();
				}
				navigator.selectedIds.add(hiddenId);
			
				hideSuggestionsButton.setEnabled(false);
				hideSuggestionsButton.setAlpha(0.5f);
			}
		});
		contentLayout.addView(hideSuggestionsButton);
		
		scrollView.addView(contentLayout);
		
		Intent values = getIntent();
		long userId = getIntent().getLongExtra("did", -1);
		shouldUpdate = getIntent().getBooleanExtra("haveToUpdate", false);
		if (userId == -1){
			throw new IllegalStateException("Invalid user id");
		}
		user = new Tile();
		user.remoteId = userId;
		String caption = values.getStringExtra("cu");
		if (caption != null && !caption.isEmpty()){
			user.name = caption;
		}
		user.activityLevel = values.getIntExtra("al", 1);
		
		Bitmap avatar = DisplayHelper.loadBitmap(this, "inter_activity_bitmap");
		String imagePath = values.getStringExtra("ap");
		
		if (avatar != null){
			user.image = avatar;
		} else if (imagePath != null){
			MediaHelper.loadCachedBitmap(this, imagePath, new AvatarLoadCallback(this, user), userId);
		}
		user.locked = values.getBooleanExtra("pending", false);
		boolean nfr = getIntent().getBooleanExtra("nfr", false);
		if (nfr) {
			user.state = 0;
		}
		
		headerView.setImageBitmap(user.getImage());
		boolean pending = user.locked;
		boolean alreadyFriends = FriendsOfFriendsThread.isCached(user.remoteId);
		boolean shouldAcceptRequest = nfr ? true : pending 
											   ? false 
											   : FriendsOfFriendsThread.containsFriend(user.remoteId, MediaHelper.friendsStore.friends);
		boolean currentUser = MediaHelper.friendsStore.getSelfFriend().remoteId == user.remoteId;
		if (currentUser) {
			sendRequestButton.setText(getString(R.string.me));
			sendRequestButton.setOnClickListener(null);
			sendRequestButton.setImg(null);
		} else if (alreadyFriends) {
			sendRequestButton.setText(getString(R.string.friends_now));
			sendRequestButton.applyBackground(config.getDrawable(R.drawable.button_fb_login_bg_pressed), config.getDrawable(R.drawable.button_add_friends_bg_pressed));
			sendRequestButton.setLabelColor(0xffffffff, (int) 0xff083871);
			sendRequestButton.setOnClickListener(null);
			sendRequestButton.setImg(null);
			declineButton.setVisibility(View.GONE);
			declineButton.setEnabled(false);
		} else {
			if (shouldAcceptRequest) {
				sendRequestButton.setText(getString(R.string.accept_friend_request));
				sendRequestButton.setOnClickListener(acceptRequestListener);
				sendRequestButton.setImg(config.getDrawable(R.drawable.icon_stranger_accept_friend));
				sendRequestButton.setImg(config.getDrawable(R.drawable.icon_stranger_accept_friend));
				sendRequestButton.applyBackground(config.getDrawable(R.drawable.button_fb_login_bg_pressed), config.getDrawable(R.drawable.button_add_friends_bg_pressed));
				sendRequestButton.setLabelColor(0xffffffff, (int) 0xff083871);
				declineButton.setVisibility(View.VISIBLE);
				declineButton.setEnabled(true);
			} else {
				if (pending) {
					sendRequestButton.setText(getString(R.string.friend_request_pending));
					sendRequestButton.setOnClickListener(cancelRequestListener);
					sendRequestButton.setImg(null);
					sendRequestButton.applyBackground(
							config.getDrawable(R.drawable.button_request_pending_bg_normal),
							config.getDrawable(R.drawable.button_request_pending_bg_pressed));
					sendRequestButton.setLabelColor(0xffff8400, (int) 0xffff8400);
				} else {
					sendRequestButton.setText(getString(R.string.send_friend_request));
					sendRequestButton.setOnClickListener(sendRequestListener);
					sendRequestButton.setImg(config.getDrawable(R.drawable.icon_stranger_add_friend));
					Drawable btn_normal = config.getDrawable(R.drawable.button_add_friends_bg_normal).mutate();
					btn_normal.setColorFilter(0xff1b88c1, PorterDuff.Mode.MULTIPLY);
					sendRequestButton.applyBackground(btn_normal, config.getDrawable(R.drawable.button_add_friends_bg_pressed));
					sendRequestButton.setLabelColor(0xffffffff, (int) 0xff083871);
				}
				declineButton.setVisibility(View.GONE);
				declineButton.setEnabled(false);
			}
		}

		appBar.setTitle(user.name);
		
		// Load the mutual friends in the background
		new Thread(new MutualFriendsTask(user.remoteId, this, new MutualFriendsCallback(this))).start();
		headerView.setFriend(user);
		headerView.post(new SetActivityCountsRunnable(this, user));
	}
	
	public View.OnClickListener cancelRequestListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (requestInProgress) return;
			
			requestInProgress = true;
			sendRequestButton.setEnabled(false);
			sendRequestButton.setAlpha(0.5f);
			
			MediaHelper.serverSync.cancelFriendRequest(MutualFriendScreenActivity.this, user.remoteId, new ServerSync.BooleanCallback() {
				@Override
				public void onResult(final boolean success) {
					requestInProgress = false;
					Runnable r = new Runnable() {
						@Override
						public void run() {
							if (!success) {
								return;
							}
							
							sendRequestButton.setText(getText(R.string.send_friend_request));
							sendRequestButton.setOnClickListener(sendRequestListener);
							sendRequestButton.setEnabled(true);
							sendRequestButton.setAlpha(1.0f);
							sendRequestButton.setImg(config.getDrawable(R.drawable.icon_stranger_add_friend));
							sendRequestButton.applyBackground(config.getDrawable(R.drawable.button_fb_login_bg_pressed), config.getDrawable(R.drawable.button_add_friends_bg_pressed));
							sendRequestButton.setLabelColor(0xffffffff, (int) 0xff083871);
							
							user.locked = false;
							CallbackRegistry.getInstance().listeners.clear();

							declineButton.setVisibility(View.GONE);
							declineButton.setEnabled(false);
							
							if (shouldUpdate) {
								AppNavigator navigator = AppNavigator.getInstance();
								navigator.lastUpdateTime = user.remoteId;
								navigator.tempPhotoPath = "friend_canceled_request";
							}
						}
					};
					sendRequestButton.post(r);
				}
			});
		}
	};
	
	public View.OnClickListener sendRequestListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (requestInProgress) return;
			
			requestInProgress = true;
			sendRequestButton.setEnabled(false);
			sendRequestButton.setAlpha(0.5f);
			
			MediaHelper.serverSync.sendFriendRequest(MutualFriendScreenActivity.this, user.remoteId, new ServerSync.BooleanCallback() {
				
				@Override
				public void onResult(final boolean success) {
					requestInProgress = false;
					AppNavigator.getInstance().logEventWithParam("friends_invite_sent", "source", "mutual_friend");
					
					Runnable r = new Runnable() {
						@Override
						public void run() {
							if (!success) {
								sendRequestButton.setEnabled(true);
								sendRequestButton.setAlpha(1.0f);
								return;
							}

							user.locked = true;
							sendRequestButton.setText(getString(R.string.friend_request_pending));
							sendRequestButton.setOnClickListener(cancelRequestListener);
							sendRequestButton.setImg(null);
							sendRequestButton.applyBackground(
									config.getDrawable(R.drawable.button_request_pending_bg_normal),
									config.getDrawable(R.drawable.button_request_pending_bg_pressed));
							sendRequestButton.setLabelColor(0xffff8400, (int) 0xffff8400);

							sendRequestButton.setEnabled(true);
							sendRequestButton.setAlpha(1.0f);

							CallbackRegistry.getInstance().listeners.clear();

							declineButton.setVisibility(View.GONE);
							declineButton.setEnabled(false);
							
							if (shouldUpdate) {
								AppNavigator navigator = AppNavigator.getInstance();
								navigator.lastUpdateTime = user.remoteId;
								navigator.tempPhotoPath = "frs";
							}
						}
					};
					sendRequestButton.post(r);
				}
			});
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		AppNavigator.getInstance().logEvent("mutual_friends_opened");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		MediaHelper.dispatcher.addEventListener(this);
	}
	
	@Override
	public void onStop() {
		MediaHelper.dispatcher.removeEventListener(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		DeviceInfo.removeFile(this, "inter_activity_bitmap");
		
		super.onDestroy();
	}
	
	public View.OnClickListener acceptRequestListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			user.state = 1;
			Tile activeUser = MediaHelper.friendsStore.findByRemoteId(user.remoteId);
			if (activeUser != null) {
				activeUser.state = 1;
				AppUtils.updateUser(activeUser);
			} else {
				AppUtils.insertUser(user);
			}
			
			Tile acceptedUser = activeUser != null ? activeUser : user;
			MediaHelper.serverSync.confirmFriendRequest(MutualFriendScreenActivity.this, acceptedUser);
			MediaHelper.steps.replaceEvent(acceptedUser.localId);
			
			sendRequestButton.setText(getString(R.string.friends_now));
			sendRequestButton.applyBackground(config.getDrawable(R.drawable.button_fb_login_bg_pressed), config.getDrawable(R.drawable.button_add_friends_bg_pressed));
			sendRequestButton.setLabelColor(0xffffffff, (int) 0xff083871);
			sendRequestButton.setImg(null);
			sendRequestButton.setOnClickListener(null);
			declineButton.setVisibility(View.GONE);
			declineButton.setEnabled(false);

			CallbackRegistry.getInstance().listeners.clear();

			if (shouldUpdate) {
				AppNavigator navigator = AppNavigator.getInstance();
				navigator.lastUpdateTime = user.remoteId;
				navigator.tempPhotoPath = "friend_accepted_you";
			}
		}
	};

	@Override
	public void onEvent(long did, String action) {
		if (user == null) {
			return;
		}

		if (shouldUpdate) {
			AppNavigator navigator = AppNavigator.getInstance();
			navigator.lastUpdateTime = user.remoteId;
			navigator.tempPhotoPath = action;
		}

		if (user.remoteId == did) {
			switch (action) {
				case "friend_accepted_you":
					sendRequestButton.setText(getString(R.string.friends_now));
					sendRequestButton.setOnClickListener(null);
					sendRequestButton.applyBackground(config.getDrawable(R.drawable.button_fb_login_bg_pressed), config.getDrawable(R.drawable.button_add_friends_bg_pressed));
					sendRequestButton.setLabelColor(0xffffffff, (int) 0xff083871);
					declineButton.setVisibility(View.GONE);
					declineButton.setEnabled(false);
					break;
				case "friend_deleted_you":
				case "friend_canceled_request":
				case "friend_declined_you":
					sendRequestButton.setText(getString(R.string.send_friend_request));
					sendRequestButton.setOnClickListener(sendRequestListener);
					sendRequestButton.applyBackground(config.getDrawable(R.drawable.button_fb_login_bg_pressed), config.getDrawable(R.drawable.button_add_friends_bg_pressed));
					sendRequestButton.setLabelColor(0xffffffff, (int) 0xff083871);
					declineButton.setVisibility(View.GONE);
					declineButton.setEnabled(false);
					break;
				case "new_friend":
					sendRequestButton.setText(getString(R.string.accept_friend_request));
					sendRequestButton.setOnClickListener(acceptRequestListener);
					sendRequestButton.setImg(config.getDrawable(R.drawable.icon_stranger_accept_friend));
					sendRequestButton.applyBackground(config.getDrawable(R.drawable.button_fb_login_bg_pressed), config.getDrawable(R.drawable.button_add_friends_bg_pressed));
					sendRequestButton.setLabelColor(0xffffffff, (int) 0xff083871);
					declineButton.setVisibility(View.VISIBLE);
					declineButton.setEnabled(true);
					break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		getOnBackPressedDispatcher().onBackPressed();
		overridePendingTransition(0, R.anim.activity_exit_slide);
	}
}
