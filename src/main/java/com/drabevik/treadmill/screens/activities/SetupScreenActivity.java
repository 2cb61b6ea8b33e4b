/*
 * Runs the setup flow picked by the "flow" extra (1 when absent) on a single root layout.
 * flowState names the page on screen: 100 GetStartedPage, 200 FitSetupView, 300 PermissionsPage,
 * 500 PersonalizePage and 600 the SuccessView overlay. advanceFlow steps from the current state to
 * the next page, reading MediaHelper.contextBase.state on the 200 and 300 pages. Every forward
 * move passes through animateTransition, whose transitionRunning flag blocks overlapping moves. A
 * ConnectivityReceiver, registered from onCreate or onResume until onPause or finishFlow, drives a
 * fading no-connection overlay. Permission and activity results are routed to the selection page,
 * MediaHelper.listenerHolder, the crop screen and MediaHelper.facebookLogin.
 */
package com.drabevik.treadmill.screens.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.tutorial.setup.ConnectivityReceiver;
import app.tutorial.setup.FitSetupView;
import app.tutorial.setup.GetStartedPage;
import app.tutorial.setup.NoConnectionView;
import app.tutorial.setup.PermissionsPage;
import app.tutorial.setup.PersonalizePage;
import app.tutorial.setup.SuccessView;
import app.core.GoogleFitManager;
import app.listeners.ReadyListener;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.report.listeners.HideViewAnimatorListener;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.common.Prefs;
import app.push.TokenProvider;
import app.imaging.util.MediaHelper;

public class SetupScreenActivity extends BaseToolbarActivity implements ConnectivityReceiver.Listener, ReadyListener {

	/**
	 * -1 until loadData reads the extra. Only flow 1 shows the welcome and personalize pages; in
	 * the other flows, state 0 on the connect or selection page ends setup through finishFlow.
	 */
	public int flowType = -1;
	/**
	 * Starts at 100 to match flow 1. The show methods overwrite it before their slide starts, so
	 * advanceFlow already sees the new page while the animation runs.
	 */
	public int flowState = 100;
	/**
	 * 0 until saveDataSource stores a choice; SuccessView receives it when the flow passes state
	 * 500.
	 */
	public int dataSource = 0;
	
	
	/**
	 * Set when a slide starts and cleared when it ends. While it is true, advanceFlow and
	 * animateTransition return at once, so a double tap cannot skip a page.
	 */
	public boolean transitionRunning;
	/**
	 * Pairs each registerReceiver with one unregisterReceiver across onCreate, onResume, onPause
	 * and finishFlow, since unregistering a receiver that is not registered throws.
	 */
	public boolean receiverRegistered;
	/**
	 * Holds the overlay's target state and is flipped before any fade starts, so a repeated report
	 * of the same status does nothing.
	 */
	public boolean overlayVisible;
	
	public GetStartedPage welcomeView;
	public FitSetupView connectView;
	public PermissionsPage sourceSelectView;
	public PersonalizePage personalizeView;
	public SuccessView personalizeOverlay;
	public NoConnectionView overlayView;
	
	/**
	 * Both animators are built on first use and then reused; each one cancels the other before it
	 * starts.
	 */
	public AnimatorSet overlayHideAnimator;
	public AnimatorSet overlayShowAnimator;
	
	public ConnectivityReceiver connectivityReceiver;

	
	@Override
	public void loadData() {
		
		DisplayHelper.setBackground(rootLayout, new ColorDrawable(0xFF448AFF));
		
		flowType = getIntent().getIntExtra("flow", 1);
		switch(flowType) {
		case 1:
			flowState = 100;
			welcomeView = new GetStartedPage(this, config);
			RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			welcomeView.setLayoutParams(startParams);
			// Index 0 places the welcome page beneath any view already in the root.
			rootLayout.addView(welcomeView, 0);
			break;
		
		case 2:
			// Flow 2 only checks that a "source" extra is present, failing at once without it,
			// then falls through to the flow 3 branch.
			int source = getIntent().getIntExtra("source", -1);
			if(source == -1) {
				throw new IllegalArgumentException("The starting intent must contain the source extra for the CHANGE DATA SOURCE flow!");
			}
			
		case 3:
			// welcomeView is still null in flows 2 and 3, so animateTransition returns early and
			// the connect page appears in place without a slide.
			showConnectView();
			break;
			
		case 4:
			// connectView is null here too, so the selection page appears without animation.
			showSourceSelection();
			break;
		}
	}
	
	public void advanceFlow() {
		if (transitionRunning) {
			return;
		}
		switch(flowState) {
		case 100:
			showConnectView();
			break;
			
		case 200:
			
			// The connection state decides the next step: 0 goes to personalize in flow 1 and
			// finishes otherwise, 1 keeps the page, and 2 moves to source selection; other values
			// are ignored.
			switch(MediaHelper.contextBase.state) {
			case 0:
				if(flowType == 1) {
					moveToPersonalize(connectView);
				} else {
					finishFlow();
				}
				break;
			case 1:
				break;

			case 2:
				showSourceSelection();
				break;
			}
			break;
			
		case 300:
			// On this page only state 0 outside flow 1 acts, by finishing; flow 1 stays on the
			// page.
			switch(MediaHelper.contextBase.state) {
			case 0:
				if(flowType != 1) {
					finishFlow();
				}
				break;
			}
			break;
			
		case 500:
			// Set before the overlay is built, so the next call after the slide lands in the 600
			// branch and finishes.
			flowState = 600;
			
			personalizeOverlay = new SuccessView(this, config, dataSource);
			personalizeOverlay.setId(DeviceInfo.generateViewId());

			ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			personalizeOverlay.setLayoutParams(childParams);
			rootLayout.addView(personalizeOverlay);
			
			animateTransition(personalizeView, personalizeOverlay);
			break;
			
		case 600:
			//finish whole flow
			finishFlow();
			break;
			
		}
	}
	
	/**
	 * Persists the source as "ds" in "prefs". Only 1 ("fit") and 2 ("sHealth") are logged to
	 * analytics. Only source 1 installs a GoogleFitManager as both MediaHelper.contextBase and MediaHelper.listenerHolder.
	 */
	public void saveDataSource(int source) {
		// Also kept in the field, because SuccessView is created from it later in advanceFlow.
		dataSource = source;

		SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("ds", source);
		Prefs.save(edit, true);
		
		String analyticsSource = null;
		switch(dataSource) {
		case 1:
			analyticsSource = "fit";
			break;
		case 2:
			analyticsSource = "sHealth";
			break;
		}
		
		// log the event
		if(analyticsSource != null) {
			AppNavigator.getInstance().logEventWithParam("tutorial_health_passed", "source", analyticsSource);
		}
		
		if (dataSource != 1) {
			MediaHelper.contextBase = null;
			MediaHelper.listenerHolder = null;
			AppNavigator.getInstance();
			throw null;
		}
		
		// The new client is reached later through both shared fields: onRequestPermissionsResult
		// casts contextBase to GoogleFitManager for request 100, and onActivityResult calls
		// listenerHolder.onProgress for requests 1 and 4.
		GoogleFitManager google = new GoogleFitManager(this);
		MediaHelper.contextBase = google;
		MediaHelper.listenerHolder = google;
		google.setListener(AppNavigator.getInstance());
		google.connect();
	}
	@Override
	public void onBackPressed() {
		// On the selection page, back slides to a new connect page rather than closing.
		// sourceSelectView is cleared when that slide ends, so the next back press closes the
		// screen.
		if(sourceSelectView != null && flowState == 300) {
			sourceSelectView.activity.showSelectSourceView(sourceSelectView);
		} else {
			finish();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appBar.setVisibility(View.GONE);
		
		//this screen does not have the toolbar - just setup required refs.
		config = AppNavigator.getInstance().imageCache;
		
		// The receiver gets the current network state. The direct onConnectivityChanged call below
		// shows the overlay at once if setup starts offline, without waiting for a broadcast.
		connectivityReceiver = new ConnectivityReceiver(TokenProvider.isNetworkAvailable(this), this);
		if(!receiverRegistered) {
			receiverRegistered = true;
			registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		
		onConnectivityChanged(TokenProvider.isNetworkAvailable(this));
	}
	@Override
	public void onPause() {
		if(connectivityReceiver != null) {
			if(receiverRegistered) {
				receiverRegistered = false;
				unregisterReceiver(connectivityReceiver);
			}
		}
		
		// The personalize page's dialogs are dismissed, and their references dropped, only while
		// the page is still in the layout.
		if(personalizeView != null && personalizeView.getParent() != null) {
			Dialog dialog = personalizeView.photoDialog;
			if(dialog != null) {
				dialog.dismiss();
				personalizeView.photoDialog = null;
			}
			dialog = personalizeView.nameDialog;
			if(dialog != null) {
				dialog.dismiss();
				personalizeView.nameDialog = null;
			}
		}
		
		
		super.onPause();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// Request 100: on a grant the fit client retries its connection, and the selection page is
		// told either way. An empty grantResults, as from a cancelled request, counts as denied.
		if (requestCode == 100) {
			boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
			if (granted && MediaHelper.contextBase != null) {
				((GoogleFitManager) MediaHelper.contextBase).checkPermissionsAndConnect();
			}
			sourceSelectView.onPermissionResult(requestCode, granted);
		}
		
		if (requestCode == 200) {
			boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
			sourceSelectView.onPermissionResult(requestCode, granted);
		}
		
		if (requestCode == 300) {
			boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
			// Request 300 calls AppNavigator.pickFromGallery only on a grant; a denial is ignored.
			if (granted) {
				AppNavigator.pickFromGallery(this);
			}
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		if(connectivityReceiver != null) {
			if( ! receiverRegistered) {
				receiverRegistered = true;
				registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				// Re-registering after onPause also passes the current status to checkState,
				// because broadcasts sent while unregistered were not received.
				connectivityReceiver.checkState(TokenProvider.isNetworkAvailable(this));
			}
		}
		
		onConnectivityChanged(TokenProvider.isNetworkAvailable(this));
		if(personalizeView != null && personalizeView.getParent() != null) {
			personalizeView.refreshAvatar();
		}
	}

	/**
	 * Slides current out to the left by its own width while next enters from the right, over 300
	 * ms with deceleration. For a current view 1080 px wide, current moves to -1080 and next moves
	 * from 1080 to 0. next is hidden until the start so it does not show unmoved, and current is
	 * removed from rootLayout at the end. A null current or a running slide makes this a no-op,
	 * leaving next visible where it was added.
	 */
	public final void animateTransition(final View current, final View next) {
		if(current == null) {
			return;
		}
		if(transitionRunning) {
			return;
		}
		
		next.setVisibility(View.INVISIBLE);
		
		AnimatorSet trans = new AnimatorSet();
		trans.setDuration(300);
		trans.setInterpolator(new DecelerateInterpolator(1));
		trans.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				
				rootLayout.removeView(current);
				transitionRunning = false;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				transitionRunning = true;
				next.setVisibility(View.VISIBLE);
			}
		});
		
		ArrayList<Animator> list = new ArrayList<>();
		list.add(ObjectAnimator.ofFloat(current, "translationX", -current.getWidth()));
		list.add(ObjectAnimator.ofFloat(next, "translationX", current.getWidth(), 0));
		
		trans.playTogether(list);
		trans.start();
	}
	public final void finishFlow() {
		AppNavigator.getInstance().launchMainAfterSplash();
		if (connectivityReceiver != null) {
			// The receiver is dropped but receiverRegistered stays true; the null check in onPause
			// then skips the unregister, which has already happened.
			if (receiverRegistered) {
				unregisterReceiver(connectivityReceiver);
				connectivityReceiver = null;
			}
		}
		finish();
	}
	public final void showSourceSelection() {
		flowState = 300;
		
		sourceSelectView = new PermissionsPage(this, config);
		
		ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		sourceSelectView.setLayoutParams(childParams);
		rootLayout.addView(sourceSelectView);
		
		animateTransition(connectView, sourceSelectView);
	}
	public final void showConnectView() {
		flowState = 200;
		
		connectView = new FitSetupView(this, config);

		ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		connectView.setLayoutParams(childParams);
		rootLayout.addView(connectView);

		animateTransition(welcomeView, connectView);
	}

	// shows the no-connection overlay while offline, hides it once connected
	public final void onConnectivityChanged(final boolean connected) {
		if(rootLayout != null) {
			// Posted to rootLayout so the overlay is changed on the UI thread after pending work;
			// a call made before rootLayout exists is dropped.
			rootLayout.post(new Runnable() {
				@Override
				public void run() {
					if(!connected) {
						if(!overlayVisible) {
							overlayVisible = true;
							// A fade-out still in progress is cancelled so it does not keep
							// lowering alpha while the overlay is shown again.
							if(overlayHideAnimator != null && overlayHideAnimator.isStarted()) {
								overlayHideAnimator.cancel();
							}
							
							if(overlayView == null) {
								overlayView = new NoConnectionView(SetupScreenActivity.this, config);
								overlayView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
								rootLayout.addView(overlayView);
							} else {
								overlayView.setVisibility(View.VISIBLE);
							}

							// Raised each time so pages added since the overlay was created, such
							// as a new slide, do not cover it.
							overlayView.bringToFront();
							if(overlayShowAnimator == null) {
								overlayShowAnimator = new AnimatorSet();
								overlayShowAnimator.setDuration(300);
								overlayShowAnimator.setInterpolator(new DecelerateInterpolator(1));
								// The animators hold the first overlayView; it is created once and
								// never replaced, so reusing them stays valid.
								overlayShowAnimator.playTogether(ObjectAnimator.ofFloat(overlayView, "alpha", 0, 1));
							}
							overlayShowAnimator.start();
						}
					} else {
						if(overlayVisible) {
							overlayVisible = false;
							if(overlayShowAnimator != null && overlayShowAnimator.isStarted()) {
								overlayShowAnimator.cancel();
							}
							if(overlayView != null) {
								if(overlayHideAnimator == null) {
									overlayHideAnimator = new AnimatorSet();
									overlayHideAnimator.setDuration(300);
									overlayHideAnimator.setInterpolator(new DecelerateInterpolator(1));
									overlayHideAnimator.playTogether(ObjectAnimator.ofFloat(overlayView, "alpha", 1, 0));
									overlayHideAnimator.addListener(new HideViewAnimatorListener(SetupScreenActivity.this));
								}
								overlayHideAnimator.start();
							}
						}
					}
				}
			});
		}
	}
	/**
	 * Hands a status from the ConnectivityReceiver to onConnectivityChanged on the UI thread.
	 */
	public static class StatusRunnable implements Runnable {
		public final SetupScreenActivity activity;
		public final boolean connected;

		public StatusRunnable(SetupScreenActivity activity, boolean connected) {
			this.activity = activity;
			this.connected = connected;
		}

		@Override
		public void run() {
			activity.onConnectivityChanged(connected);
		}
	}
	@Override
	public void onReady() {
		if (personalizeView != null) {
			personalizeView.refreshAvatar();
		}
	}
	/**
	 * advanceFlow passes connectView as the page to slide out.
	 */
	public void moveToPersonalize(final View current) {
		
		flowState = 500;
		
		personalizeView = new PersonalizePage(this, config);
		ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		personalizeView.setLayoutParams(childParams);
		rootLayout.addView(personalizeView);
		
		animateTransition(current, personalizeView);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Bitmap createdBitmap;
		
		switch(requestCode) {
		// On RESULT_OK, 1 and 4 report resultCode to MediaHelper.listenerHolder. Every code is then forwarded to
		// MediaHelper.facebookLogin, unlike ProfileScreenActivity, which forwards only unmatched codes.
		case 1:
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				MediaHelper.listenerHolder.onProgress(resultCode);
			}
			MediaHelper.facebookLogin.onActivityResult(requestCode, resultCode, data);
			break;
			
		case 2:
			if (data != null) {
				Uri uri = data.getData();
				if (resultCode == Activity.RESULT_OK && uri != null) {
					createdBitmap = MediaHelper.loadPickedImage(this, requestCode, resultCode, data);
					if (createdBitmap != null) {
						AppNavigator.getInstance().openCropImage(this, (byte) 1, createdBitmap);
					}
				}
			}
			MediaHelper.facebookLogin.onActivityResult(requestCode, resultCode, data);
			break;
			
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				createdBitmap = MediaHelper.loadPickedImage(this, requestCode, resultCode, data);
				if (createdBitmap != null) {
					AppNavigator.getInstance().openCropImage(this, (byte) 2, createdBitmap);
				}
			}
			MediaHelper.facebookLogin.onActivityResult(requestCode, resultCode, data);
			break;
			
		default:
			MediaHelper.facebookLogin.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		MediaHelper.dispatcher.addReadyListener(this);
	}
	@Override
	public void onStop() {
		MediaHelper.dispatcher.removeReadyListener(this);
		super.onStop();
	}
	/**
	 * Works as the reverse of animateTransition: current leaves to the right by its width while a
	 * fresh FitSetupView enters from the left. flowState returns to 200 when the slide starts;
	 * when it ends, current is removed and sourceSelectView is cleared.
	 */
	public void showSelectSourceView(final View current) {
		connectView = null;
		connectView = new FitSetupView(this, config);
		
		ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		connectView.setLayoutParams(childParams);
		rootLayout.addView(connectView);

		// Hidden until the animation starts so it does not appear before its offset is applied.
		connectView.setVisibility(View.INVISIBLE);


		AnimatorSet trans = new AnimatorSet();
		trans.setDuration(300);
		trans.setInterpolator(new DecelerateInterpolator(1));
		trans.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				rootLayout.removeView(current);
				sourceSelectView = null;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);

				connectView.setVisibility(View.VISIBLE);
				flowState = 200;
			}
		});

		ArrayList<Animator> list = new ArrayList<>();
		list.add(ObjectAnimator.ofFloat(current, "translationX", current.getWidth()));
		list.add(ObjectAnimator.ofFloat(connectView, "translationX", -current.getWidth(), 0));

		trans.playTogether(list);
		trans.start();
	}
}
