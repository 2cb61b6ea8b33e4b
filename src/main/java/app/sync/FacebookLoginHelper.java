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

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;

import app.imaging.ImageMath;
import app.navigation.AppNavigator;
import app.listeners.BitmapListener;

import app.imaging.util.k0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the Facebook login. It registers result callbacks, tracks token and profile changes, and
 * fetches friends, profile picture and cover.
 */
public class FacebookLoginHelper {
	public d.d.f_2 callbackManager;
	public d.d.r accessTokenTracker;
	public d.d.e_2 profileTracker;
	
	public FacebookLoginHelper(Context context) {
		new ArrayList<>();
		callbackManager = new CallbackManagerImpl();
		
		// register the login result callback with the callback manager
		com.facebook.login.s loginManager = com.facebook.login.s.a();
		d.d.f_2 manager = callbackManager;
		d.d.g_2 resultCallback = new d.d.g_2<com.facebook.login.u>() {};
		// The login callback goes into the implementation's per-instance map, so only a
		// CallbackManagerImpl can receive it. Any other manager fails here, at construction.
		if(!(manager instanceof CallbackManagerImpl)) {
			throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
		}
		CallbackManagerImpl managerImpl = (CallbackManagerImpl) manager;
		int loginRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.e();
		com.facebook.login.q loginCallback = new com.facebook.login.q(loginManager, resultCallback);
		com.facebook.internal.u.c(loginCallback, "callback");
		// Keyed by the login request-code offset, which onActivityResult looks up first.
		managerImpl.a.put(loginRequestCode, loginCallback);
		
		accessTokenTracker = new d.d.r() {};
		accessTokenTracker.a();
		
		// Each time the tracked value changes to non-null, the friends list is fetched again from
		// the first page into a new list.
		profileTracker = new d.d.e_2() {
			@Override
			public void a(d.d.a oldValue, d.d.a currentValue) {
				if(currentValue != null) {
					ArrayList list = new ArrayList<>();
					loadFriends(FacebookLoginHelper.this, list, null);
				}
			}
		};
		profileTracker.b();
	}
	
	/**
	 * Requests one page of "me/friends" with the current access token. A null cursor asks for the
	 * first page; otherwise it is sent as the "after" parameter.
	 */
	public static void loadFriends(FacebookLoginHelper helper, ArrayList friends, String after) {
		d.d.a accessToken = d.d.a.b();
		
		FriendsResponseCallback responseCallback = new FriendsResponseCallback(helper, friends);
		d.d.j callbackWrapper = new d.d.j(responseCallback);
		
		d.d.k request = new d.d.k(accessToken, "me/friends", null, null, callbackWrapper);
		if(after != null)
			request.f = d.b.c.a.a.z("after", after);
		request.e();
	}
	
	/**
	 * Starts the read-permission login in FacebookActivity. The analytics event is logged only
	 * once that activity has been started.
	 */
	public void logIn(Activity activity) {
		List<String> req = new ArrayList<String>();
		req.add("public_profile");
		req.add("user_friends");
		req.add("email");
		req.add("");
		
		com.facebook.login.s loginManager = com.facebook.login.s.a();
		
        List<String> permissions = req;
        String authType = "rerequest";
        // Read and publish permissions cannot share one request. Any permission classed as publish
        // or manage aborts before anything is started.
        for (String permission : permissions) {
            if (com.facebook.login.s.b(permission)) {
                throw new FacebookException(String.format("Cannot pass a publish or manage permission (%s) to a request for read authorization", permission));
            }
        }
        LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
        // Duplicate permissions collapse in the set, and the set cannot be changed after the
        // request is built.
        Set<String> finalPermissions = Collections.unmodifiableSet(new HashSet(permissions));
        DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
        com.facebook.internal.u.e();
        String applicationId = d.d.h_2.c_3;
        // A fresh id is generated for each login attempt.
        String randomUUID = UUID.randomUUID().toString();
        LoginClient.d_2 request = new LoginClient.d_2(loginBehavior, finalPermissions, defaultAudience, authType, applicationId, randomUUID);
        request.h = d.d.a.c();
        com.facebook.internal.u.c(activity, "activity");
        com.facebook.login.p loginLogger = d.c.b.a.o(activity);
        // Logging the login start is best effort. A JSON error drops only the extras, and any
        // other failure goes to the handler instead of stopping the login.
        if (loginLogger != null && !com.facebook.internal.y.h.a.b(loginLogger)) {
            try {
            Bundle loginBundle = com.facebook.login.p.b(request.g);
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("login_behavior", request.c.toString());
                jSONObject.put("request_code", LoginClient.i());
                jSONObject.put("permissions", TextUtils.join(",", request.d));
                jSONObject.put("default_audience", request.e.toString());
                jSONObject.put("isReauthorize", request.h);
                String str = loginLogger.c;
                if (str != null) {
                    jSONObject.put("facebookVersion", str);
                }
                loginBundle.putString("6_extras", jSONObject.toString());
            } catch (JSONException e) {
            }
            com.facebook.appevents.n appEventsLogger = loginLogger.a_4;
            if (d.d.w.c()) {
                appEventsLogger.a_4.g("fb_mobile_login_start", null, loginBundle);
            }
        } catch (Throwable t) {
                com.facebook.internal.y.h.a.a(t, loginLogger);
            }
        }
        // The static map is shared by all callback managers. Under the class lock the first login
        // callback is kept and never replaced.
        int offsetLogin = CallbackManagerImpl.RequestCodeOffset.Login.e();
        com.facebook.login.r loginCallback = new com.facebook.login.r(loginManager);
        synchronized (CallbackManagerImpl.class) {
            com.facebook.internal.u.c(loginCallback, "callback");
            if (!CallbackManagerImpl.b.containsKey(offsetLogin)) {
                CallbackManagerImpl.b.put(offsetLogin, loginCallback);
            }
        }
        Intent intent = new Intent();
        com.facebook.internal.u.e();
        intent.setClass(d.d.h_2.i, FacebookActivity.class);
        intent.setAction(request.c.toString());
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        intent.putExtra("com.facebook.LoginFragment:Request", bundle);
        com.facebook.internal.u.e();
        boolean started = false;
        // Resolving first turns a missing manifest entry into a login error rather than a crash.
        // ActivityNotFoundException is handled the same way.
        if (d.d.h_2.i.getPackageManager().resolveActivity(intent, 0) != null) {
            try {
                activity.startActivityForResult(intent, LoginClient.i());
                started = true;
            } catch (ActivityNotFoundException e) {
            }
        }
        // The ERROR result reaches the login manager before the exception is thrown.
        if (!started) {
            FacebookException facebookException = new FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
            loginManager.c(activity, LoginClient.Result.Code.ERROR, null, facebookException, false, request);
            throw facebookException;
        }

		AppNavigator.getInstance().logEvent("profile_facebook_login");
	}
	
	/**
	 * Passes an activity result to the Facebook callback registered for its request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Instance callbacks take precedence, and the static map is consulted only when this
		// manager has none for the code. Unknown codes are ignored.
		CallbackManagerImpl.a callback = ((CallbackManagerImpl) callbackManager).a.get(requestCode);
		if(callback != null) {
			callback.a(resultCode, data);
		} else {
			Integer key = requestCode;
			CallbackManagerImpl.a staticCallback;
			synchronized (CallbackManagerImpl.class) {
				staticCallback = CallbackManagerImpl.b.get(key);
			}
			if(staticCallback != null) {
				staticCallback.a(resultCode, data);
			}
		}
	}
	
	public boolean isLoggedIn() {
		return d.d.a.b() != null;
	}
	
	/**
	 * Builds the Graph picture URL for the user. The image is stored and downloaded only if that
	 * URL differs from the saved one; the cover is requested either way.
	 */
	public final void loadProfilePicture(final Activity act, d.d.o user) {
		String userId = user.c;
		String accessToken = d.d.a.c() ? d.d.a.b().g : "";
		com.facebook.internal.u.d(userId, "userId");
		
		// Both values come out as 480, so the zero check never throws and both size parameters are
		// added, e.g. "?height=480&width=480".
		int width = Math.max(480, 0);
		int height = Math.max(480, 0);
		
		if ((width == 0) && (height == 0)) {
			throw new IllegalArgumentException("Either width or height must be greater than 0");
		}
		
		Uri.Builder uriBuilder = Uri.parse(com.facebook.internal.r.b()).buildUpon()
				.path(String.format(Locale.US, "%s/%s/picture", d.d.h_2.b(), userId));
		
		if(height != 0)
			uriBuilder.appendQueryParameter("height", String.valueOf(height));
		if(width != 0)
			uriBuilder.appendQueryParameter("width", String.valueOf(width));
		uriBuilder.appendQueryParameter("migration_overrides", "{october_2012:true}");
		
		// Without a user token, the app id and client token are joined as "appId|clientToken". If
		// either is empty, no access_token is added.
		if(com.facebook.internal.s.y(accessToken)) {
			// without a user token, fall back to the app's client token
			com.facebook.internal.u.e();
			if(!com.facebook.internal.s.y(d.d.h_2.e)) {
				com.facebook.internal.u.e();
				if(!com.facebook.internal.s.y(d.d.h_2.c_3)) {
					com.facebook.internal.u.e();
					String applicationId = d.d.h_2.c_3;
					com.facebook.internal.u.e();
					accessToken = applicationId + "|" + d.d.h_2.e;
					uriBuilder.appendQueryParameter("access_token", accessToken);
				} else {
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
			// When the URL is unchanged, nothing is downloaded and only a toast is shown.
			if(uri.toString().equals(k0.a_4.promoUrl)) {
				Toast.makeText(act, "Success", Toast.LENGTH_LONG).show();
			} else {
				k0.a_4.setPromoUrl(act, uri.toString());
				
				int[] segments = k0.a_4.segments;
				// The first entry is set to 1 before the whole array is saved.
				segments[0] = 1;
				k0.U(act, ImageMath.joinInts(segments));
				
				// The listener is registered first, then the download is started for the same
				// target.
				k0.n.c(k0.f.a().h, new BitmapListener() {
					@Override
					public void onBitmap(Bitmap img) {
						k0.Y(act, img);
					}

					@Override
					public void onBitmapFailed() {}
				});
				k0.A(uri.toString(), k0.f.a().h);
			}
		}
		
		// Runs even when the picture URL was unchanged. The callback saves the cover only when its
		// URL has changed.
		d.d.k request = d.d.k.l(d.d.a.b(), "me", new CoverResponseCallback(this, act));
		request.f = d.b.c.a.a.z("fields", "cover");
		request.e();
	}
}
