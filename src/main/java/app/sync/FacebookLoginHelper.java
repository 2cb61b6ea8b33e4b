/*
 * Connects Facebook login to the app. The constructor registers a login result callback that
 * stores the Facebook id, sets a session flag and runs LoginStateUpdater with a server refresh. It
 * also starts a ProfileTracker that resets the shown state on logout, and an AccessTokenTracker
 * that starts paged friend loading when a token appears. The host activity must forward its
 * results through onActivityResult for the login callback to run. loadProfilePicture builds a
 * Graph picture URL, fetches it when it is new, and always asks for the cover.
 */
package app.sync;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.ServerProtocol;
import com.facebook.internal.Utility;
import com.facebook.internal.Validate;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.imaging.ImageMath;
import app.navigation.AppNavigator;
import app.listeners.BitmapListener;

import app.imaging.util.MediaHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper {
	public CallbackManager callbackManager;
	public ProfileTracker accessTokenTracker;
	public AccessTokenTracker profileTracker;
	
	public FacebookLoginHelper(final Context context) {
		new ArrayList<>();
		// callbackManager must exist before registerCallback, and onActivityResult later feeds
		// results into it.
		callbackManager = CallbackManager.Factory.create();
		
		// register the login result callback with the callback manager
		LoginManager loginManager = LoginManager.getInstance();
		CallbackManager manager = callbackManager;
		FacebookCallback<LoginResult> resultCallback = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				// The Facebook id goes to the server with the login request that the update starts.
				MediaHelper.session.setFacebookId(context, AccessToken.getCurrentAccessToken().getUserId());
				MediaHelper.session.setSegmentFlag6(context, true);
				// loggedIn and refreshProfile are both true, so the screens switch to the
				// logged-in state and the server login runs.
				new LoginStateUpdater(new LoginListener(FacebookLoginHelper.this, AppNavigator.getInstance().currentActivity), true, true).run();
			}
			@Override
			public void onCancel() {}
			@Override
			public void onError(FacebookException error) {}
		};
		loginManager.registerCallback(manager, resultCallback);
		
		accessTokenTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				// After a logout the screens show the login state again.
				if (currentProfile == null) {
					// With loggedIn and refreshProfile both false, only the screens change and no
					// server login is made.
					new LoginStateUpdater(null, false, false).run();
				}
			}
		};
		accessTokenTracker.startTracking();
		
		profileTracker = new AccessTokenTracker() {
			@Override
			public void onCurrentAccessTokenChanged(AccessToken oldValue, AccessToken currentValue) {
				// Each non-null token change starts a new friend load with an empty list and no
				// cursor, and a null token loads nothing.
				if(currentValue != null) {
					ArrayList list = new ArrayList<>();
					loadFriends(FacebookLoginHelper.this, list, null);
				}
			}
		};
		profileTracker.startTracking();
	}
	
	/**
	 * Fetches one page of friends. FriendsResponseCallback appends that page and calls this method
	 * again with the after cursor, so the same list fills across pages; an after of null asks for
	 * the first page.
	 */
	public static void loadFriends(FacebookLoginHelper helper, ArrayList friends, String after) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		FriendsResponseCallback responseCallback = new FriendsResponseCallback(helper, friends);
		
		GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, responseCallback);
		if(after != null)
			request.getParameters().putString("after", after);
		request.executeAsync();
	}
	
	/**
	 * Starts the read-permission login. The analytics event is logged only once the login has
	 * started.
	 */
	public void logIn(Activity activity) {
		List<String> req = new ArrayList<String>();
		req.add("public_profile");
		req.add("user_friends");
		req.add("email");
		req.add("");
		
		LoginManager loginManager = LoginManager.getInstance();
		
        List<String> permissions = req;
        // Read and publish permissions cannot share one request: a permission classed as publish
        // or manage throws before anything is started.
        loginManager.logInWithReadPermissions(activity, permissions);

		AppNavigator.getInstance().logEvent("profile_facebook_login");
	}
	
	/**
	 * Passes an activity result to the Facebook callback registered for its request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forwarding, the registered FacebookCallback never receives the login
		// result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean isLoggedIn() {
		// Checks only that a token is present, unlike loadProfilePicture, which also checks
		// isCurrentAccessTokenActive.
		return AccessToken.getCurrentAccessToken() != null;
	}
	
	public final void loadProfilePicture(final Activity act, Profile user) {
		String userId = user.getId();
		// An inactive token gives an empty string, which selects the client-token fallback below.
		String accessToken = AccessToken.isCurrentAccessTokenActive() ? AccessToken.getCurrentAccessToken().getToken() : "";
		// A null or empty id throws here, before any URL is built.
		Validate.notNullOrEmpty(userId, "userId");
		
		// Both values are 480, so the URL gets height=480 and width=480.
		int width = Math.max(480, 0);
		int height = Math.max(480, 0);
		
		if ((width == 0) && (height == 0)) {
			throw new IllegalArgumentException("Either width or height must be greater than 0");
		}
		
		// The path is the Graph API version, then the user id, then picture, on the Graph base
		// URL; for example, user id 42 gives .../42/picture.
		Uri.Builder uriBuilder = Uri.parse(ServerProtocol.getGraphUrlBase()).buildUpon()
				.path(String.format(Locale.US, "%s/%s/picture", FacebookSdk.getGraphApiVersion(), userId));
		
		if(height != 0)
			uriBuilder.appendQueryParameter("height", String.valueOf(height));
		if(width != 0)
			uriBuilder.appendQueryParameter("width", String.valueOf(width));
		uriBuilder.appendQueryParameter("migration_overrides", "{october_2012:true}");
		
		if(Utility.isNullOrEmpty(accessToken)) {
			// without a user token, fall back to the app's client token
			Validate.sdkInitialized();
			if(!Utility.isNullOrEmpty(FacebookSdk.getClientToken())) {
				Validate.sdkInitialized();
				if(!Utility.isNullOrEmpty(FacebookSdk.getApplicationId())) {
					Validate.sdkInitialized();
					String applicationId = FacebookSdk.getApplicationId();
					Validate.sdkInitialized();
					// For example, application id "123" and client token "abc" give the token
					// "123|abc".
					accessToken = applicationId + "|" + FacebookSdk.getClientToken();
					uriBuilder.appendQueryParameter("access_token", accessToken);
				} else {
					// Without an application id, or without a client token as in the else branch
					// below, no access_token parameter is added.
					Log.d("ImageRequest", "Needs access token to fetch profile picture. Without an access token a default silhoutte picture is returned");
				}
			} else {
				Log.d("ImageRequest", "Needs access token to fetch profile picture. Without an access token a default silhoutte picture is returned");
			}
		} else {
			uriBuilder.appendQueryParameter("access_token", accessToken);
		}
		
		
		Uri uri = uriBuilder.build();
		if(uri != null) {
			// A URL equal to the saved promoUrl only shows a toast and fetches nothing, but the
			// cover request below is sent either way.
			if(uri.toString().equals(MediaHelper.session.promoUrl)) {
				Toast.makeText(act, "Success", Toast.LENGTH_LONG).show();
			} else {
				MediaHelper.session.setPromoUrl(act, uri.toString());
				
				int[] segments = MediaHelper.session.segments;
				// The session's segments array is changed in place, and then all of it is saved as
				// one joined string.
				segments[0] = 1;
				MediaHelper.saveSegmentString(act, ImageMath.joinInts(segments));
				
				// The listener is registered before the fetch starts, under the same self remote
				// id that is passed to startBitmapFetch.
				MediaHelper.dispatcher.addBitmapRequest(MediaHelper.friendsStore.getSelfFriend().remoteId, new BitmapListener() {
					@Override
					public void onBitmap(Bitmap img) {
						MediaHelper.updateCover(act, img);
					}

					@Override
					public void onBitmapFailed() {}
				});
				MediaHelper.startBitmapFetch(uri.toString(), MediaHelper.friendsStore.getSelfFriend().remoteId);
			}
		}
		
		// The cover request's response goes to CoverResponseCallback, which downloads the cover
		// only when its URL has changed.
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me", new CoverResponseCallback(this, act));
		request.getParameters().putString("fields", "cover");
		request.executeAsync();
	}
}
