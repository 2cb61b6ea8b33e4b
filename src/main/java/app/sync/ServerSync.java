/*
 * Keeps this device's account in step with the remote API. It builds request fields from local
 * state, posts them on the sync handler's executor or on plain threads, and feeds every reply
 * through handleServerResponse, whose action code picks the handler. Handlers write results into
 * the shared MediaHelper stores, the SQLite tables and session.segments, where a 1 makes
 * buildParams send a field and a status reply's "c" object resets it to 0. Work that can't run
 * offline or before a user token exists is recorded in syncPending and chatSyncPending and
 * replayed by handleRegistrationResponse. The static flags facebookLoginPending and syncInProgress
 * make updateDevice wait for a running login or pull.
 */
package app.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.location.Location;

import com.facebook.login.LoginManager;
import com.drabevik.remote.PushInfo;
import com.drabevik.remote.Settings;
import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;
import com.drabevik.treadmill.widgets.WidgetService;

import app.calendar.model.CalendarDate;
import app.calendar.model.Deadline;
import app.calendar.model.LatLng2;
import app.calendar.model.ScoreItem;
import app.calendar.model.Stats;
import app.calendar.model.Tile;
import app.calendar.model.Track;
import app.calendar.model.UserInfo;
import app.model.workout.Sample;
import app.model.entry.Entry;
import app.model.entry.SpeedEntry;
import app.treadmill.db.BulkInsertTask;
import app.treadmill.db.DatabaseManager;
import app.treadmill.db.MessageStore;
import app.push.FirebaseTokenProvider;
import app.push.HttpRequest;
import app.push.TokenProvider;
import app.listeners.BitmapListener;
import app.listeners.ContextListener;
import app.listeners.ToggleListener;
import app.service.SyncAlarmScheduler;
import app.navigation.AppNavigator;
import app.friends.BasePanel;
import app.review.listeners.TabController;
import app.imaging.ImageMath;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;
import app.common.Prefs;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSync implements ContextListener {
	/**
	 * All endpoints derive from the production base URL: apiUrl prefixes each API path such as
	 * "/device/updateDevice", and uploadsUrl prefixes avatar paths built by
	 * ImageMath.buildImagePath.
	 */
	public static final String baseUrl = Settings.Environment.PROD.getBaseUrl();
	public static final String apiUrl = baseUrl + "index.php";
	public static final String uploadsUrl = baseUrl + "uploads";

	/**
	 * Held strongly here because deviceIdProvider keeps only a WeakReference to it; without this
	 * field the listener could be garbage collected and registration replies would go unhandled.
	 */
	public TokenProvider.TokenListener listener;

    /**
     * Static, so every instance sees it; updateDevice waits while it is true, and an action 3
     * reply clears it.
     */
    public static boolean syncInProgress = false;
	/**
	 * Set by loginWithFacebook around its request and cleared after the reply is handled;
	 * updateDevice polls it before posting.
	 */
	public static boolean facebookLoginPending = false;

    /**
     * Caps the updateDevice re-posts that handleStatusResponse triggers at three; this class only
     * increments it.
     */
    public short retryCount = 0;
	/**
	 * needsSync is cleared at the end of every command reply; autoSyncEnabled turns true in
	 * onContext once a user token exists.
	 */
	public boolean needsSync, autoSyncEnabled = false;
	/**
	 * Notification id handed to the message bulk insert of the next command reply, after which it
	 * is reset to -1.
	 */
	public long pendingNotificationId = -1L;
	/**
	 * Deferred-work flags: syncPending asks for updateDevice and chatSyncPending for pullData.
	 * Both are set when the network or the user token is missing and are replayed by
	 * handleRegistrationResponse once a token arrives.
	 */
	public boolean syncPending = false, chatSyncPending = false;
	/**
	 * True while the last status reply carried "ae"; it makes buildParams send the image as "ca"
	 * (or "ar" when there is none) instead of following assignedSegment.
	 */
	public boolean forceAvatarUpload = false;
	public boolean friendsRefreshPending = false;
	/**
	 * True while the device's remote id is unknown; refreshDeviceId clears it once the token
	 * provider reports an id other than -1.
	 */
	public boolean deviceIdMissing;
	public PushInfo pushInfo;
	public TokenProvider deviceIdProvider;
	/**
	 * Performs the pull that pullData starts.
	 */
	public StepSyncer dataStore;

	/**
	 * Registers as a ContextListener with the dispatcher so onContext can start syncing. Reuses
	 * the process-wide PushInfo and TokenProvider singletons and creates each only if it is still
	 * null.
	 */
	public ServerSync(final Context context) {
		MediaHelper.dispatcher.addContextListener(this);
		dataStore = new StepSyncer();
		String fullRegisterUrl = apiUrl + "/device/registerDevice";
		if (PushInfo.instance == null) {
			PushInfo.instance = new PushInfo(fullRegisterUrl);
		}
		pushInfo = PushInfo.instance;
		pushInfo.setPlatform(5);
		if (TokenProvider.instance == null) {
			TokenProvider.instance = new FirebaseTokenProvider();
		}
		deviceIdProvider = TokenProvider.instance;
		// Registration replies from the token provider arrive here and are handled as action 1,
		// which stores the user token.
		listener = new TokenProvider.TokenListener() {
			@Override
			public void onTokenReceived(String newToken) {
			}

			@Override
			public void onResponseReceived(String response) {
				handleServerResponse(context, response, 1, null);
			}
		};
		deviceIdProvider.listener = new WeakReference<>(listener);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * Builds the form fields for the device update and the Facebook login requests. On the first
	 * sync every optional field is sent. After that a field is sent only while its
	 * session.segments slot is 1. "at", "dsd" and "v" are always present, and "av" is present
	 * whenever the package lookup succeeds.
	 */
	public static HashMap<String, String> buildParams(ServerSync sync, Context context, boolean includeFacebook) {
		System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<>();
		// In this class the own version is set only from server replies, so 0 means no reply has
		// set it yet and everything is uploaded.
		boolean firstSync = MediaHelper.friendsStore.getSelfFriend().version == 0;
		params.put("at", MediaHelper.session.userToken);
		// The "alp" figure needs every data source ready; until then the field is left out.
		if (MediaHelper.readyState.allStatesReady()) {
			Calendar calendar = Calendar.getInstance();
			// Setting the user's first weekday makes WEEK_OF_YEAR and the computed week start
			// agree with the user's week.
			calendar.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
			Stats stats = MediaHelper.calendarSource.getStats(2, 1L, AppUtils.getWeekYear(calendar), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.WEEK_OF_YEAR));
			// The weekday is saved so the calendar can move to the week's first day for weekStart
			// and then back, giving the range [weekStart, now]. Both ends keep the current time of
			// day. For example, on a Thursday with a Monday start, the range runs from Monday to
			// Thursday at the same clock time.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			long weekStart = calendar.getTimeInMillis();
			calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			// The week's stats are fitted to the elapsed range and compared with their sum. The
			// result is multiplied by 100 before sending, so 0.5 is sent as "50.0".
			float[] values = ImageMath.resizeForElapsed(0, new long[]{weekStart, calendar.getTimeInMillis()}, stats.values);
			params.put("alp", String.valueOf(ImageMath.computeProgress(stats.sumValues(), values, 0) * 100.0F));
		}
		if (firstSync || MediaHelper.session.segments[1] == 1) {
			params.put("cu", MediaHelper.friendsStore.getSelfFriend().name);
		}
		if (firstSync || MediaHelper.session.segments[2] == 1) {
			params.put("al", String.valueOf(MediaHelper.friendsStore.getSelfFriend().activityLevel));
		}
		if (firstSync || MediaHelper.session.segments[3] == 1) {
			EventTimeline timeline = MediaHelper.timeline;
			JSONArray goals = new JSONArray();
			// Only goals not yet marked synced are sent; handleStatusResponse marks them synced
			// when the reply lists their ids in "dg". With no unsynced goals, "dg" is still sent
			// as "[]".
			for (Deadline deadline : timeline.events) {
				if (!deadline.synced) {
					JSONObject goal = new JSONObject();
					try {
						goal.put("gid", deadline.id);
						goal.put("d", ImageMath.formatDate(deadline.date));
						goal.put("s", deadline.steps);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					goals.put(goal);
				}
			}
			params.put("dg", goals.toString());
		}
		PrefStore settings = MediaHelper.session;
		// The avatar slot depends only on segments[0], with no first-sync override.
		if (settings.segments[0] == 1) {
			// Normal path, where assignedSegment picks the source. 1 sends the image as Base64 in
			// "ca", or "cap" when promoUrl is set. 2 sends "cap" only when promoUrl is non-empty.
			// 3 sends the image, or "ar"=1 when there is none. Any other value sends no avatar
			// field.
			if (!sync.forceAvatarUpload) {
				byte avatarType = settings.assignedSegment;
				if (avatarType == 1) {
					if (settings.promoUrl.equals("")) {
						params.put("ca", MediaHelper.toBase64(MediaHelper.friendsStore.getSelfFriend().getImage()).trim());
					} else {
						params.put("cap", settings.promoUrl);
					}
				} else if (avatarType == 2) {
					if (!settings.promoUrl.equals("")) {
						params.put("cap", settings.promoUrl);
					}
				} else if (avatarType == 3) {
					if (MediaHelper.friendsStore.getSelfFriend().hasImage()) {
						params.put("ca", MediaHelper.toBase64(MediaHelper.friendsStore.getSelfFriend().getImage()).trim());
					} else {
						params.put("ar", "1");
					}
				}
			} else if (!MediaHelper.friendsStore.getSelfFriend().hasImage()) {
				params.put("ar", "1");
			} else {
				params.put("ca", MediaHelper.toBase64(MediaHelper.friendsStore.getSelfFriend().getImage()).trim());
			}
		}
		if (firstSync || MediaHelper.session.segments[4] == 1) {
			params.put("i", MediaHelper.session.initialized ? String.valueOf(1) : String.valueOf(0));
		}
		// "gpid" is never sent while hashedAppId is empty, even on the first sync.
		if ((firstSync || MediaHelper.session.segments[5] == 1) && !MediaHelper.session.hashedAppId.equals("")) {
			params.put("gpid", MediaHelper.session.hashedAppId);
		}
		// "idd" is sent only on the first sync.
		if (firstSync) {
			params.put("idd", String.valueOf(MediaHelper.session.firstLaunchDate));
		}
		params.put("dsd", String.valueOf(MediaHelper.friendsStore.getSelfFriend().syncDate));
		params.put("v", String.valueOf(MediaHelper.friendsStore.getSelfFriend().version));
		// "fbid" is sent as stored. The email is read from the "prefs" preferences and added only
		// when non-empty.
		if (firstSync || MediaHelper.session.segments[6] == 1) {
			params.put("fbid", MediaHelper.session.facebookId);
			String email = context.getSharedPreferences("prefs", 0).getString("treadmill_email", null);
			if (email != null && !email.isEmpty()) {
				params.put("em", email);
			}
		}
		// The installed versionCode is sent as "av"; if the package lookup fails the field is left
		// out.
		try {
			params.put("av", String.valueOf(
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Only the login request passes true; updateDevice passes false, so "fbad" and the
		// provider token "nt" travel only with a Facebook login.
		if (includeFacebook) {
			params.put("fbad", String.valueOf(MediaHelper.session.fbAutoDisplay ? 1 : 0));
			params.put("nt", sync.deviceIdProvider.getToken(context));
		}
		return params;
	}

	/**
	 * Posts the Facebook login on the sync handler's executor and handles the reply as action 6.
	 * While offline it does nothing at all, unlike the friend requests, which defer through
	 * chatSyncPending.
	 */
	public void loginWithFacebook(final Context context) {
		if (TokenProvider.isNetworkAvailable(context)) {
			StepSyncHandler worker = MediaHelper.syncHandler;
			Runnable loginRunnable = new Runnable() {
				@Override
				public void run() {
					URL fbLoginUrl = null;
					try {
						fbLoginUrl = new URL(apiUrl + "/facebooklogin/login");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					// Makes updateDevice wait until the login response has been handled.
					facebookLoginPending = true;
					// The fb_sync dialog is queued before the request is posted, independent of
					// the reply.
					AppNavigator.getInstance().runWhenActive(new Runnable() {
						@Override
						public void run() {
							Activity act = AppNavigator.getInstance().currentActivity;
							AlertDialog fbFailed = new AlertDialog.Builder(act)
									.setCancelable(false)
									.setTitle(act.getString(R.string.fb_sync_title))
									.setMessage(act.getString(R.string.fb_sync_message))
									.setPositiveButton(act.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
									.create();
							fbFailed.show();
						}
					});
					// Runs synchronously on the executor thread, with includeFacebook true so
					// "fbad" and "nt" are included.
					String result = AppUtils.postRemoteRequest(context, new HttpRequest(
							deviceIdProvider.getToken(context),
							deviceIdProvider.getInterval(context),
							1,
							5,
							fbLoginUrl,
							buildParams(ServerSync.this, context, true)
					));
					handleServerResponse(context, result, 6, null);
					// Cleared after handling so updateDevice's wait loop can go on;
					// handleFacebookResponse also clears it at the end of a parsed reply.
					facebookLoginPending = false;
				}
			};
			worker.executor.submit(loginRunnable);
		}
	}
	/**
	 * Accepts the request from friend.remoteId. The reply is handled as action 4, which merges the
	 * returned "cm" data, steps and achievements into the existing tile. Offline it only sets
	 * chatSyncPending, so this request itself is not retried.
	 */
	public void confirmFriendRequest(final Context context, final Tile friend) {
		if (TokenProvider.isNetworkAvailable(context)) {
			StepSyncHandler worker = MediaHelper.syncHandler;
			worker.executor.submit(new Runnable() {
				@Override
				public void run() {
					URL confirmUrl = null;
					try {
						confirmUrl = new URL(apiUrl + "/friends/confirmFriendRequest");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					HashMap<String, String> params = new HashMap<>();
					params.put("at", MediaHelper.session.userToken);
					params.put("fid", String.valueOf(friend.remoteId));
					String result = AppUtils.postRemoteRequest(context, new HttpRequest(
							deviceIdProvider.getToken(context),
							deviceIdProvider.getInterval(context),
							1,
							5,
							confirmUrl,
							params
					));
					handleServerResponse(context, result, 4, null);
				}
			});
		} else {
			chatSyncPending = true;
		}
	}

	/**
	 * Declines the request from friend.remoteId. Action 5 then removes the tile named by the
	 * reply's "fid" from memory and from the users table. Offline behaviour matches
	 * confirmFriendRequest.
	 */
	public void declineFriendRequest(final Context context, final Tile friend) {
		if (TokenProvider.isNetworkAvailable(context)) {
			StepSyncHandler worker = MediaHelper.syncHandler;
			worker.executor.submit(new Runnable() {
				@Override
				public void run() {
					URL declineUrl = null;
					try {
						declineUrl = new URL(apiUrl + "/friends/declineFriendRequest");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					HashMap<String, String> params = new HashMap<>();
					params.put("at", MediaHelper.session.userToken);
					params.put("fid", String.valueOf(friend.remoteId));
					String result = AppUtils.postRemoteRequest(context, new HttpRequest(
							deviceIdProvider.getToken(context),
							deviceIdProvider.getInterval(context),
							1,
							5,
							declineUrl,
							params
					));
					handleServerResponse(context, result, 5, null);
				}
			});
		} else {
			chatSyncPending = true;
		}
	}

	/**
	 * Sends one friend request on a new thread and reports success to the optional callback.
	 * Unless achievement -1 is already unlocked, it first records targetDevId in the "if"
	 * preference list and unlocks that achievement once five distinct ids are stored.
	 */
	public void sendFriendRequest(final Context context, final long targetDevId, final BooleanCallback messageSendCallback) {
		int visitedCount = 1;
		if (!MediaHelper.achievements.findAchievement(-1).unlocked) {
			SharedPreferences.Editor initEd = context.getSharedPreferences("prefs", 0).edit();
			String visitedStr = context.getSharedPreferences("prefs", 0).getString("if", null);
			// Both sides are wrapped in commas so that id 12 is not matched inside "112,5". A null
			// list starts with this id, an id already present leaves the list unchanged, and any
			// other id is appended.
			if (visitedStr == null || ("," + visitedStr + ",").contains("," + targetDevId + ",")) {
				if (visitedStr == null) {
					visitedStr = String.valueOf(targetDevId);
				}
			} else {
				visitedStr += "," + targetDevId;
			}
			initEd.putString("if", visitedStr);
			Prefs.save(initEd, true);
			// Without a comma the list holds one id, so the count stays 1. Example: "3,8,12,20"
			// plus 25 gives "3,8,12,20,25", a count of 5, which unlocks the achievement.
			if (visitedStr.contains(",")) {
				visitedCount = visitedStr.split(",").length;
			}
			if (visitedCount >= 5) {
				MediaHelper.achievements.unlockAchievement(-1);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				// When a callback is given, a non-positive id is reported as failure without
				// posting anything.
				if (targetDevId <= 0) {
					if (messageSendCallback != null) {
						messageSendCallback.onResult(result);
						return;
					}
				}
				URL sfrUrl = null;
				try {
					sfrUrl = new URL(apiUrl + "/friends/sendFriendRequests");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				// The endpoint takes a JSON array of requests. Each holds the target "did" and the
				// send time "rd" in milliseconds, both as strings.
				JSONArray frRequests = new JSONArray();
				JSONObject friendJson = new JSONObject();
				try {
					friendJson.put("did", String.valueOf(targetDevId));
					friendJson.put("rd", String.valueOf(System.currentTimeMillis()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				frRequests.put(friendJson);

				HashMap<String, String> params = new HashMap<>();
                params.put("fr", frRequests.toString());
                params.put("at", MediaHelper.session.userToken);
                // Device credentials come from the shared MediaHelper.serverSync instance through
                // getDeviceIdString and getDeviceIdNumber.
                String response = AppUtils.postRemoteRequest(context, new HttpRequest(
                        MediaHelper.serverSync.getDeviceIdString(context),
                        MediaHelper.serverSync.getDeviceIdNumber(context),
                        1,
                        5,
                        sfrUrl,
                        params
                ));
                // A null or empty reply and the strings "no_token", "no_internet" and "redirect"
                // count as failure; otherwise success means "ec" is 0.
                if (response != null && response.length() > 0
                        && !"no_token".equals(response) && !"no_internet".equals(response)
                        && !"redirect".equals(response)) {
                    try {
                        JSONObject jsonStatus = new JSONObject(response);
                        int errorCode = jsonStatus.getInt("ec");
                        if (errorCode == 0) {
                            result = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The callback runs on this worker thread, not on the UI thread.
                if (messageSendCallback != null) {
                    messageSendCallback.onResult(result);
                }
            }
        }).start();
    }

    /**
     * Withdraws a friend request on a new thread and retries while the reply's "ec" is not 0. The
     * callback gets true only if the last attempt returned 0.
     */
    public void cancelFriendRequest(final Context context, final long friendId, final BooleanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int errorCode = sendRequest();
                long delay = 0L;
                // retry with a growing delay until the server accepts it
                while (errorCode != 0 && delay < 6000L) {
                    // The delay grows to 2000, 4000 and then 6000 ms, and the loop stops at 6000,
                    // so there are at most four posts with about 12 seconds of waiting.
                    delay += 2000L;
                    try {
                        Thread.sleep(delay);
                        errorCode = sendRequest();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onResult(errorCode == 0);
                }
            }

            // Makes one uninvite post and returns the reply's "ec", or -1 when the reply fails
            // AppUtils.isValidToken or its "ec" can't be parsed.
            public final int sendRequest() {
                URL uninviteUrl = null;
                try {
                    uninviteUrl = new URL(apiUrl + "/friends/uninviteFriendRequest");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("at", MediaHelper.session.userToken);
                params.put("fid", String.valueOf(friendId));
                String response = AppUtils.postRemoteRequest(context, new HttpRequest(
                        deviceIdProvider.getToken(context),
                        deviceIdProvider.getInterval(context),
                        1,
                        5,
                        uninviteUrl,
                        params
                ));
                int errorCode = -1;
                if (AppUtils.isValidToken(response)) {
                    try {
                        errorCode = new JSONObject(response).getInt("ec");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return errorCode;
            }
        }).start();
    }

    /**
     * Starts a pull through the StepSyncer with this device's token and id. Offline it sets
     * chatSyncPending and, if a listener is given, tells it false at once.
     */
    public void pullData(Context context, ToggleListener pullDataListener) {
        if (TokenProvider.isNetworkAvailable(context)) {
            dataStore.sync(context, deviceIdProvider.getInterval(context), deviceIdProvider.getToken(context), pullDataListener);
        } else {
            chatSyncPending = true;
            if (pullDataListener != null) {
                pullDataListener.onToggle(false);
            }
        }
    }

    /**
     * Uploads local changes built by buildParams without the Facebook fields and handles the reply
     * as action 2. Offline it only sets syncPending for a later replay.
     */
    public void updateDevice(final Context context) {
        if (TokenProvider.isNetworkAvailable(context)) {
			StepSyncHandler worker = MediaHelper.syncHandler;
			worker.executor.submit(new Runnable() {
                @Override
				public void run() {
                    URL updateDeviceUrl = null;
                    try {
                        updateDeviceUrl = new URL(apiUrl + "/device/updateDevice");
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
					// wait for a running facebook login or pull to finish
					int counter = 0;
					// At most 60 waits of 2 seconds, about two minutes. After that the update is
					// posted even if a login or pull is still running.
					while ((facebookLoginPending || syncInProgress) && counter < 60) {
						counter++;
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
                    String response = AppUtils.postRemoteRequest(context, new HttpRequest(deviceIdProvider.getToken(context),
							deviceIdProvider.getInterval(context), 1, 5, updateDeviceUrl,
							buildParams(ServerSync.this, context, false)));
                    handleServerResponse(context, response, 2, null);
                }
            });
		} else {
            syncPending = true;
        }
    }

	/**
	 * Stores achievements reported for friends. Keys are friend remote ids as decimal strings, and
	 * each value is an array of achievement ids; entries for unknown friends are skipped. Each
	 * record gets the current time and selected = true, and all go into one insert after the loop,
	 * so a JSON error before then saves none.
	 */
	public final void saveFriendAchievements(JSONObject friendAchievements) {
		Iterator<String> friendIdsIt = friendAchievements.keys();
		String key;
		ArrayList<Sample> foundAchievements = new ArrayList<>();
		try {
			while (friendIdsIt.hasNext()) {
				key = friendIdsIt.next();
				Tile user = MediaHelper.friendsStore.findByRemoteId(Integer.valueOf(key));
				if (user != null) {
					JSONArray achievesIds = friendAchievements.getJSONArray(key);
					int count = achievesIds.length();
					for (int j = 0; j < count; j++) {
                        // Ids must arrive as JSON strings: the cast throws ClassCastException for
                        // any other element type, and the catch below handles only JSONException.
                        int id = Integer.valueOf((String)achievesIds.get(j));
                        Sample a = new Sample(user.localId, id, System.currentTimeMillis());
						a.selected = true;
						foundAchievements.add(a);
					}
				}
			}
			if (foundAchievements.size() > 0) {
				AppUtils.insertAchievementRecords(foundAchievements);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public interface ResultListener {
		void onResult(ArrayList<UserInfo> list);
	}

	/**
	 * Receives the success result of sendFriendRequest and cancelFriendRequest.
	 */
	public interface BooleanCallback {
		void onResult(boolean b);
	}

	/**
	 * Stores daily tracks reported for friends. Each key is a friend's remote id, and each entry
	 * gives the day "sdk", steps "sk" and distance "mk". Tracks are written to the table first and
	 * then merged into the calendar source with processTable passed through; a JSON error anywhere
	 * stores nothing.
	 */
	public final void saveFriendSteps(JSONObject friendsHours, boolean processTable) {
		try {
			Iterator<String> friendIdsIt = friendsHours.keys();
			String key;
			ArrayList<Track> extra = new ArrayList<>();
			while (friendIdsIt.hasNext()) {
				key = friendIdsIt.next();
				Tile user = MediaHelper.friendsStore.findByRemoteId(Integer.valueOf(key));
				if (user != null) {
					JSONArray hoursArray = friendsHours.getJSONArray(key);
					int hLen = hoursArray.length();
					for (int j = 0; j < hLen; j++) {
						JSONObject jo = hoursArray.getJSONObject(j);
						Track t = new Track(user.localId, ImageMath.parseDateToMillis(jo.getString("sdk")), jo.getInt("sk"),
								(float)jo.getDouble("mk"));
						extra.add(t);
					}
				}
			}
			AppUtils.upsertDailySteps(extra);
			MediaHelper.calendarSource.mergeFriendTracks(extra, processTable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Deletes data of other users and marks the device's own data unsynced, then registers the
     * device again and starts a pull and an update. Runs when a reply carries "rs". Local id 1 is
     * the device's own user and is kept by every deletion.
     */
    public final void resetLocalData(Context context) {
        SQLiteDatabase db;
        try {
            Iterator<Tile> tiles = MediaHelper.friendsStore.friends.iterator();
            while (tiles.hasNext()) {
                Tile tile = tiles.next();
                // Each in-memory removal here is paired with the matching table deletion, so the
                // lists and the database hold the same rows.
                if (tile.localId != 1L) {
                    tiles.remove();
                }
            }
            // Each getWritableDatabase in this method is followed by a release on DatabaseManager.
            db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            db.delete("users", "local_id != ?", new String[]{String.valueOf(1)});
            DatabaseManager.getInstance().release();
            CalendarSource cSource = MediaHelper.calendarSource;
            synchronized (cSource.dailyLock) {
                cSource.dailyTracks.clear();
            }
            db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            db.delete("daily_steps", "user_id != ?", new String[]{String.valueOf(1)});
            DatabaseManager.getInstance().release();
            db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            db.delete("achievement_records", "user_id != ?", new String[]{String.valueOf(1)});
            DatabaseManager.getInstance().release();
            StepsManager sManager = MediaHelper.steps;
            synchronized (sManager.lock) {
                Iterator<Entry> entries = sManager.steps.iterator();
                while (entries.hasNext()) {
                    Entry entry = entries.next();
                    // Event types 3, 10, 16 and 17 are removed here and from the events table
                    // below, so the list and the table keep the same set.
                    if (entry.type == 3 || entry.type == 10 || entry.type == 16 || entry.type == 17) {
                        entries.remove();
                    }
                }
            }
            db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            db.delete("events", "type IN (3, 10, 16, 17)", null);
            DatabaseManager.getInstance().release();
            db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            db.delete("chat_member_messages", null, null);
            DatabaseManager.getInstance().release();
            CalendarSource calSource = MediaHelper.calendarSource;
            // Own tracks stay but are all marked unsynced, and together with resetDailyStepsSync
            // and resetAchievementSync this makes later uploads send everything again.
            synchronized (calSource.lock) {
                Iterator<Track> tracks = calSource.tracks.iterator();
                while (tracks.hasNext()) {
                    Track track = tracks.next();
                    track.synced = false;
                }
            }
            AppUtils.resetDailyStepsSync();
            AppUtils.resetAchievementSync();
            Iterator<Deadline> deadlines = MediaHelper.timeline.events.iterator();
            while (deadlines.hasNext()) {
                Deadline d = deadlines.next();
                d.synced = false;
            }
            db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("synced", Integer.valueOf(0));
            db.update("goals", values, null, null);
            DatabaseManager.getInstance().release();
            // Segments 0 to 5 set to 1 make the next buildParams send the avatar, "cu", "al",
            // "dg", "i" and "gpid" again. Segment 6 is cleared below because the Facebook link is
            // dropped.
            int[] conflicts = MediaHelper.session.segments;
            conflicts[0] = 1;
            conflicts[1] = 1;
            conflicts[2] = 1;
            conflicts[3] = 1;
            conflicts[4] = 1;
            conflicts[5] = 1;
            MediaHelper.saveSegmentString(context, ImageMath.joinInts(conflicts));
            // Logs out of the Facebook SDK and clears the stored Facebook id.
            LoginManager.getInstance().logOut();
            MediaHelper.session.setFacebookId(context, "");
            conflicts = MediaHelper.session.segments;
            conflicts[6] = 0;
            MediaHelper.saveSegmentString(context, ImageMath.joinInts(conflicts));
            // A remoteId of -1 together with deviceIdMissing makes the next reply carrying "did"
            // call refreshDeviceId.
            MediaHelper.friendsStore.getSelfFriend().remoteId = -1L;
            deviceIdMissing = true;
            URL registrationUrl = null;
            // Registration is posted on the calling thread with the stored push token and id -1.
            // Its reply is handled as action 1, which stores the new user token before pullData
            // and updateDevice queue their work.
            String gcmRegId = Settings.getStoredToken(context.getSharedPreferences("prefs", 0));
            String response;
            try {
                registrationUrl = new URL(apiUrl + "/device/registerDevice");
                response = AppUtils.postRemoteRequest(context, new HttpRequest(gcmRegId, -1L, 1, 5, registrationUrl, null));
                handleServerResponse(context, response, 1, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pullData(context, null);
            updateDevice(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every reply. An invalid reply tells the listeners false and, on the main screen,
     * shows a server error dialog. A valid one may first trigger a full reset ("rs") or a device
     * id refresh ("did"). The action code then picks the handler: 1 registration, 2 device update,
     * 3 command data, 4 confirm, 5 decline, 6 Facebook login, 7 to 14 ranking data.
     */
    public void handleServerResponse(Context context, String response, int action, ArrayList<ToggleListener> listeners) {
        // When AppUtils.isValidToken rejects the raw reply, nothing is parsed and no action
        // handler runs.
        if (!AppUtils.isValidToken(response)) {
            if (listeners != null && listeners.size() > 0) {
                for (ToggleListener listener : listeners) {
                    listener.onToggle(false);
                }
            }
            // The error dialog is queued only while the main screen is current; otherwise the
            // failure shows no dialog.
            if (AppNavigator.getInstance().currentActivity instanceof MainActivity) {
                AppNavigator.getInstance().runWhenActive(new Runnable() {
                    @Override
                    public void run() {
                        Activity act = AppNavigator.getInstance().currentActivity;
                        AlertDialog fbFailed = new AlertDialog.Builder(act)
                                .setCancelable(false)
                                .setTitle(act.getString(R.string.general_error))
                                .setMessage(act.getString(R.string.server_error))
                                .setPositiveButton(act.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create();
                        fbFailed.show();
                    }
                });
            }
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(response);
			// A reply with "rs" replaces normal handling whatever the action: the local reset runs
			// and the listeners get true.
			if (jsonObj.has("rs")) {
				resetLocalData(context);
				if (listeners != null && listeners.size() > 0) {
					for (ToggleListener listener : listeners) {
						listener.onToggle(true);
					}
				}
				return;
			}
			// The id is reloaded from the token provider only while it is marked missing or the
			// own remoteId is -1.
			if (jsonObj.has("did")) {
				if (deviceIdMissing || (MediaHelper.friendsStore.getSelfFriend() != null && MediaHelper.friendsStore.getSelfFriend().remoteId == -1L)) {
					refreshDeviceId(context);
				}
			}
            switch (action) {
                case 1: {
                    handleRegistrationResponse(context, jsonObj);
                    break;
                }
                case 2: {
					syncPending = false;
                    handleStatusResponse(context, jsonObj);
                    break;
                }
                // Besides applying the data, an action 3 reply updates any active widgets through
                // WidgetService without forcing another sync, and clears syncInProgress so a
                // waiting updateDevice can post.
                case 3: {
					chatSyncPending = false;
                    handleCommandResponse(context, jsonObj);
					if (listeners != null && listeners.size() > 0) {
						for (ToggleListener listener : listeners) {
							listener.onToggle(true);
						}
					}
					if (SyncAlarmScheduler.hasActiveWidgets(context)) {
						Intent i = new Intent(context, WidgetService.class);
						i.setAction("com.drabevik.treadmill.WIDGET_ACTION_UPDATE_ALL");
						i.putExtra("com.drabevik.treadmill.WIDGET_MUST_SYNC", false);
						WidgetService.start(context, i);
					}
					syncInProgress = false;
                    break;
                }
                // The reply must carry "cm", and also "fsd2" and "fa" when the tile exists; a
                // missing key throws and ends in the JSONException branch.
                case 4: {
                    JSONObject friendJson = jsonObj.getJSONObject("cm");
                    int id = friendJson.getInt("did");
                    Tile tile = MediaHelper.friendsStore.findByRemoteId(id);
                    if (tile != null) {
                        MediaHelper.friendsStore.applyFriendJson(context, friendJson, tile, false);
                        saveFriendSteps(jsonObj.getJSONObject("fsd2"), false);
                        saveFriendAchievements(jsonObj.getJSONObject("fa"));
                    }
                    break;
                }
                // Removes the declined friend named by "fid" from memory and from the users table;
                // an unknown id is ignored.
                case 5: {
                    int id = jsonObj.getInt("fid");
                    Tile tile = MediaHelper.friendsStore.findByRemoteId(id);
                    if (tile != null) {
                        MediaHelper.friendsStore.friends.remove(tile);
                        AppUtils.deleteUser(tile.localId);
                    }
                    break;
                }
                case 6: {
                    handleFacebookResponse(context, jsonObj);
                    break;
                }
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                // Ranking replies are parsed again from the raw string by handleDataResponse.
                case 14: {
                    handleDataResponse(response, action);
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listeners != null && listeners.size() > 0) {
                for (ToggleListener listener : listeners) {
                    listener.onToggle(false);
                }
            }
        }
    }

	/**
	 * Stores a non-empty "at" as the user token, then replays work deferred while no token or
	 * network was available. A reply without "at" changes nothing.
	 */
	public final void handleRegistrationResponse(Context context, JSONObject jsonObj) throws JSONException {
		if (jsonObj.has("at")) {
			String newToken = jsonObj.getString("at");
			if (!newToken.equals("")) {
				MediaHelper.session.setUserToken(context, newToken);
			}
			if (chatSyncPending) {
				pullData(context, null);
			}
			if (syncPending) {
				updateDevice(context);
			}
		}
	}

	/**
	 * Message rows are inserted on a new thread by BulkInsertTask with the given notification id.
	 * Without "npm", or with an empty array, no thread starts.
	 */
	public void saveMessages(JSONObject jsonObj, boolean hasMessages, long notificationId) throws JSONException {
		if (hasMessages) {
			JSONArray messages = jsonObj.getJSONArray("npm");
			if (messages != null && messages.length() > 0) {
				new Thread(new BulkInsertTask(messages, notificationId)).start();
			}
		}
	}

	/**
	 * Applies the reply to a Facebook login. Without "fbid" the user is asked through
	 * FacebookAcceptPrompt. When "fbid" equals the stored Facebook id and "merge_data" is present,
	 * the device takes over the server's account: its remote id, token, profile, goals, daily
	 * steps, achievements, friends and messages replace local ones, and a pull follows.
	 * facebookLoginPending is cleared at the end unless parsing throws first.
	 */
	public final void handleFacebookResponse(final Context context, JSONObject jsonObj) throws JSONException {
		if (jsonObj.has("fbid")) {
			// Segment 6 controls whether buildParams sends "fbid" and "em"; it is cleared as soon
			// as the reply carries "fbid".
			int[] conflicts = MediaHelper.session.segments;
			conflicts[6] = 0;
			MediaHelper.saveSegmentString(context, ImageMath.joinInts(conflicts));
			String fbId = jsonObj.getString("fbid");
			if (fbId.equals(MediaHelper.session.facebookId) && jsonObj.has("merge_data")) {
				JSONObject md = jsonObj.getJSONObject("merge_data");
				// A tile already holding the merged account's remote id has its records deleted
				// first, because self takes that id next.
				Tile original = MediaHelper.friendsStore.findByRemoteId(md.getLong("did"));
				if (original != null) {
					MediaHelper.syncHandler.deleteRecords(context, original);
				}
				final Tile self = MediaHelper.friendsStore.getSelfFriend();
				self.remoteId = md.getLong("did");
				SharedPreferences.Editor editor = context.getSharedPreferences("prefs", 0).edit();
				// The new remote id is also written to the "prefs" preferences.
				editor.putLong("com.drabevik.remote_device_id", md.getLong("did"));
				Prefs.save(editor, false);
				String currentUsername = md.getString("cu");
				// A server name that differs replaces the local one, and segment 1 is set so "cu"
				// goes up with the next update.
				if (!self.name.equals(currentUsername)) {
					self.name = md.getString("cu");
					conflicts = MediaHelper.session.segments;
					conflicts[1] = 1;
					MediaHelper.saveSegmentString(context, ImageMath.joinInts(conflicts));
				}
				self.version = md.getInt("v");
				String avatar = md.getString("ap");
				// The avatar fetch starts only when "ap" has at least 7 characters. The listener
				// stores the bitmap on self and saves it as a JPEG to avatarPath; a failed fetch
				// is ignored.
				if (avatar.length() >= 7) {
					MediaHelper.dispatcher.addBitmapRequest(self.remoteId, new BitmapListener() {
                        @Override
                        public void onBitmap(Bitmap bmp) {
                            self.image = bmp;
                            MediaHelper.saveBitmapJpeg(context, bmp, self.avatarPath);
                        }

                        @Override
                        public void onBitmapFailed() {

                        }
                    });
					MediaHelper.startBitmapFetch(uploadsUrl + ImageMath.buildImagePath(avatar), self.remoteId);
				}
				AppUtils.updateUser(self);
				MediaHelper.session.setUserToken(context, md.getString("at"));
				MediaHelper.session.setFirstLaunchDate(context, md.getLong("idd"));
				// When "i" differs from session.initialized, the new value is stored and segment 4
				// set to 1.
				boolean isPrivate = md.getInt("i") == 1;
				if (MediaHelper.session.initialized != isPrivate) {
					MediaHelper.session.setInitialized(context, isPrivate);
					conflicts = MediaHelper.session.segments;
					conflicts[4] = 1;
					MediaHelper.saveSegmentString(context, ImageMath.joinInts(conflicts));
				}
				// Local goals are dropped from memory and from the goals table, then rebuilt from
				// "dg" as synced.
				MediaHelper.timeline.events.clear();
				SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
				db.delete("goals", null, null);
				DatabaseManager.getInstance().release();
				JSONArray deadlines = md.getJSONArray("dg");
				for (int j = 0; j < deadlines.length(); ++j) {
					JSONObject deadlinejo = deadlines.getJSONObject(j);
					Deadline deadline = new Deadline(deadlinejo.getInt("s"), ImageMath.parseDateToMillis(deadlinejo.getString("d")));
					deadline.synced = true;
					MediaHelper.timeline.events.add(deadline);
					AppUtils.upsertGoal(deadline);
				}
				CalendarSource cSource = MediaHelper.calendarSource;
				JSONArray hoursArray = md.getJSONArray("hs");
				ArrayList<Track> newTracks = new ArrayList<>();
				ArrayList<Long> trackIds = new ArrayList<>();
				CalendarDate calDate = new CalendarDate();
				Track currentTrack;
				// Days before cSource.getStartMillis(1L) are added as new synced tracks. Later
				// days are compared with existing tracks: equal steps and distance mark the day
				// synced, a difference leaves it unsynced, and a missing day is created as synced.
				// Example: local 8000 steps and 5.2 against server 8000 and 5.2 is synced, while a
				// server value of 7500 leaves the day unsynced.
				long millis = cSource.getStartMillis(1L);
				// Every own track is first marked unsynced, in memory and in the table, so only
				// days matched below end up synced.
				synchronized (cSource.lock) {
					Iterator<Track> cit = cSource.tracks.iterator();
					while (cit.hasNext()) {
						Track t = cit.next();
						t.synced = false;
					}
				}
				AppUtils.resetDailyStepsSync();
				int hLen = hoursArray.length();
				for (int i = 0; i < hLen; ++i) {
					JSONObject hoursjo = hoursArray.getJSONObject(i);
					long sdk = ImageMath.parseDateToMillis(hoursjo.getString("sdk"));
					if (sdk < millis) {
						currentTrack = new Track(1L, sdk, hoursjo.getInt("sk"), (float)hoursjo.getDouble("mk"));
						newTracks.add(currentTrack);
						currentTrack.synced = true;
					} else {
						calDate.setFromMillis(sdk);
						currentTrack = cSource.findTrack(calDate);
						if (currentTrack != null) {
							if (currentTrack.steps != hoursjo.getInt("sk")
									|| currentTrack.distance != (float)hoursjo.getDouble("mk")) {
								currentTrack.synced = false;
							} else {
								currentTrack.synced = true;
								trackIds.add(currentTrack.dayId);
							}
						} else {
							currentTrack = new Track(1L, sdk, hoursjo.getInt("sk"), (float)hoursjo.getDouble("mk"));
							newTracks.add(currentTrack);
							currentTrack.synced = true;
						}
					}
				}
				// New tracks join the list under cSource.lock and are then written with
				// upsertDailySteps; matched days are marked synced in the table in one call.
				synchronized (cSource.lock) {
					cSource.tracks.addAll(newTracks);
				}
				cSource.refresh();
				AppUtils.upsertDailySteps(newTracks);
				if (trackIds.size() > 0) {
					AppUtils.markDaySynced(trackIds, true);
				}
				AchievementManager aManager = MediaHelper.achievements;
				// Own achievement records are deleted and every daily and ranking achievement is
				// locked, so after the reload only the server's "ua" unlocks are recorded.
				AppUtils.deleteAchievementRecords(1L);
				AchievementManager am = MediaHelper.achievements;
				Iterator<app.model.workout.Tile> it = am.dailyAchievements.iterator();
				while (it.hasNext()) {
					app.model.workout.Tile ach = it.next();
					ach.unlocked = false;
				}
				it = am.rankingAchievements.iterator();
				while (it.hasNext()) {
					app.model.workout.Tile ach = it.next();
					ach.unlocked = false;
				}
				// Type 8 entries with a value of at least 0 are removed from the steps list and
				// the events table. Matches are collected first and removed after the loop, so the
				// list is not changed while it is iterated.
				StepsManager sm = MediaHelper.steps;
				ArrayList<Long> resetIds = new ArrayList<>();
				ArrayList<Entry> resetEntries = new ArrayList<>();
				synchronized (sm.lock) {
					for (Entry entry : sm.steps) {
						if (entry.type == 8) {
							SpeedEntry speedEntry = (SpeedEntry) entry;
							if (speedEntry.value >= 0) {
								resetIds.add(entry.id);
								resetEntries.add(entry);
							}
						}
					}
					sm.steps.removeAll(resetEntries);
				}
				AppUtils.deleteEventsByIds(resetIds);
				MediaHelper.session.setLastSyncDate(context, -1L);
				aManager.reload(context);
				ArrayList<Sample> unlocks = new ArrayList<>();
				JSONArray unlocksJson = md.getJSONArray("ua");
				for (int j = 0; j < unlocksJson.length(); ++j) {
					JSONObject unlockJson = unlocksJson.getJSONObject(j);
					int achId = unlockJson.getInt("aid");
					app.model.workout.Tile ach = aManager.findAchievement(achId);
					// An unlock is recorded only for a known achievement that is still locked, so
					// a repeated "aid" adds one record.
					if (ach != null && !ach.unlocked) {
						ach.unlocked = true;
						unlocks.add(new Sample(1L, achId, ImageMath.parseDateToMillis(unlockJson.getString("ad"))));
					}
				}
				AppUtils.insertAchievementRecords(unlocks);
				aManager.nextDailyAchievement = null;
				aManager.getNextDailyAchievement();
				aManager.nextRankingAchievement = null;
				aManager.getNextRankingAchievement();
				// Each "afr" friend becomes a new tile in state 1, inserted into the users table
				// before applyFriendJson fills it.
				JSONArray friendsJson = md.getJSONArray("afr");
				for (int j = 0; j < friendsJson.length(); ++j) {
					JSONObject friendJson = friendsJson.getJSONObject(j);
					Tile tile = new Tile();
					tile.state = 1;
					tile.remoteId = friendJson.getLong("did");
					MediaHelper.friendsStore.friends.add(tile);
					AppUtils.insertUser(tile);
					MediaHelper.friendsStore.applyFriendJson(context, friendJson, tile, false);
				}
				if (md.has("npm")) {
					JSONArray messagesJson = md.getJSONArray("npm");
					final long selfId = MediaHelper.friendsStore.getSelfFriend().remoteId;
					if (messagesJson != null) {
						// Messages are inserted under MessageStore.dbLock with one compiled
						// statement rebound for each row; a malformed message is skipped without
						// stopping the rest.
						synchronized (MessageStore.dbLock) {
							SQLiteDatabase db_ = DatabaseManager.getInstance().getHelper().getWritableDatabase();
							HashMap<Long,Integer> unreadCounts = new HashMap<>();
							SQLiteStatement sqStatement = db_.compileStatement("INSERT INTO chat_member_messages (sender_id, receiver_id, message, sent_date, remote_message_id) VALUES ( ?, ?, ?, ?, ?)");
							for (int j = 0; j < messagesJson.length(); ++j) {
								try {
									JSONObject messageJson = messagesJson.getJSONObject(j);
									long senderId = messageJson.getLong("psid");
									long receiverId = messageJson.getLong("preid");
									long sourceMessageId = messageJson.getLong("prid");
									long sentDate = messageJson.getLong("psd");
									String message = messageJson.getString("pm");
									int received = Integer.parseInt(messageJson.getString("r"));
									// count unread messages sent to this user per sender
									if (receiverId == selfId) {
										Integer uCount = unreadCounts.get(senderId);
										if (uCount == null) {
											uCount = 0;
										}
										// Only "r" values other than 1 are counted, so a sender
										// whose messages were all received gets no entry.
										if (received != 1) {
											unreadCounts.put(senderId, uCount + 1);
										}
									}
									sqStatement.clearBindings();
									sqStatement.bindLong(1, senderId);
									sqStatement.bindLong(2, receiverId);
									sqStatement.bindString(3, message);
									sqStatement.bindLong(4, sentDate);
									sqStatement.bindLong(5, sourceMessageId);
									sqStatement.executeInsert();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Each sender's count is added to the tile and to
							// users.unread_messages. One release follows each update's
							// getWritableDatabase, and the last release pairs with the one taken
							// for the inserts.
							Set<Map.Entry<Long, Integer>> unreadSet = unreadCounts.entrySet();
							for (Map.Entry<Long, Integer> pair : unreadSet) {
								long sendDevId = pair.getKey();
								int ucount = pair.getValue();
								FriendsStore friendsStore = MediaHelper.friendsStore;
								if (friendsStore != null) {
									Tile tile = friendsStore.findByRemoteId(sendDevId);
									if (tile != null) {
										tile.unreadMessages += ucount;
									}
								}
								DatabaseManager.getInstance().getHelper().getWritableDatabase()
										.execSQL("UPDATE users SET unread_messages = unread_messages + ? WHERE remote_id = ? ", new Object[]{ucount, sendDevId});
								DatabaseManager.getInstance().release();
							}
							DatabaseManager.getInstance().release();
						}
					}
				}
				// If any segment is still pending, for example segment 1 after a name change, an
				// update is posted. Then the step log is emptied and a fresh pull starts.
				if (MediaHelper.session.hasSegment()) {
					updateDevice(context);
				}
				MediaHelper.stepLog.entries.clear();
				pullData(context, null);
			}
		} else {
			// No "fbid": the user is asked whether to log in with Facebook, and the positive
			// button calls loginWithFacebook again.
			AppNavigator.getInstance().runWhenActive(new FacebookAcceptPrompt(this, context));
		}
		facebookLoginPending = false;
	}

	/**
	 * Applies a command reply (action 3). Acknowledged days and achievements are marked synced,
	 * the own version raised, and friend lists, steps, achievements and messages merged; then
	 * tiles in state 3 are deleted and the visible panel gets onHide. Each part runs only when its
	 * key is present, except the message save, the state 3 cleanup and the panel call.
	 */
	public final void handleCommandResponse(Context context, JSONObject jsonObj) throws JSONException {
		chatSyncPending = false;
        if (jsonObj.has("ssk")) {
            JSONArray ssks = jsonObj.getJSONArray("ssk");
            ArrayList<Long> skIds = new ArrayList<>();
            for (int i = 0; i < ssks.length(); i++) {
                skIds.add(ssks.getLong(i));
            }
            CalendarSource calSource = MediaHelper.calendarSource;
            ArrayList<Long> trackIds = new ArrayList<>();
            synchronized (calSource.lock) {
                for (Track t : calSource.tracks) {
                    // Days listed in "ssk" are marked synced, except the track held in
                    // calSource.current, which stays unsynced.
                    if (!t.synced && t != calSource.current) {
                        if (skIds.contains(t.dayId)) {
                            t.synced = true;
                            trackIds.add(t.dayId);
                        }
                    }
                }
            }
            AppUtils.markDaySynced(trackIds, true);
        }
        if (jsonObj.has("sak")) {
            JSONArray aks = jsonObj.getJSONArray("sak");
            ArrayList<Long> daks = new ArrayList<>();
            for (int i = 0; i < aks.length(); i++) {
                daks.add(aks.getLong(i));
            }
            SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            // When "sak" is present, every achievement record of user 1 is marked synced in one
            // transaction.
            SQLiteStatement sqStatement = db.compileStatement("UPDATE achievement_records SET synced = 1 WHERE user_id = ?");
            sqStatement.bindLong(1, 1L);
            db.beginTransaction();
            sqStatement.executeUpdateDelete();
            db.setTransactionSuccessful();
            db.endTransaction();
            DatabaseManager.getInstance().release();
        }
        if (jsonObj.has("v")) {
            int newVersion = jsonObj.getInt("v");
            // The version only moves up; a lower or equal "v" is ignored.
            if (newVersion > MediaHelper.friendsStore.getSelfFriend().version) {
                MediaHelper.friendsStore.getSelfFriend().version = newVersion;
                AppUtils.updateUser(MediaHelper.friendsStore.getSelfFriend());
            }
        }
        if (jsonObj.has("fr")) {
            MediaHelper.dispatcher.notifySettingChanged(context, jsonObj.getString("fr"), false);
        }
        if (jsonObj.has("fik")) {
            JSONArray fik = jsonObj.getJSONArray("fik");
            for (int i = 0; i < fik.length(); i++) {
                JSONObject jobj = fik.getJSONObject(i);
                int id = jobj.getInt("did");
                // An entry with "fdk" sets the friend to state 3 and deletes its records, and the
                // tile itself is removed in the cleanup below. Other entries create a missing tile
                // in state 1 before applyFriendJson updates it.
                if (jobj.has("fdk")) {
                    Tile tile = MediaHelper.friendsStore.findByRemoteId(id);
                    if (tile != null) {
                        tile.state = 3;
                        AppUtils.updateUser(tile);
                        MediaHelper.syncHandler.deleteRecords(context, tile);
                    }
                } else {
                    Tile tile = MediaHelper.friendsStore.findByRemoteId(id);
                    if (tile == null) {
                        tile = new Tile();
                        tile.remoteId = id;
                        tile.state = 1;
                        AppUtils.insertUser(tile);
                        MediaHelper.friendsStore.friends.add(tile);
                        MediaHelper.steps.updateEvent(id);
                    }
                    MediaHelper.friendsStore.applyFriendJson(context, jobj, tile, false);
                }
            }
        }
        if (jsonObj.has("fsd2")) {
            // processTable is true here, while the confirm path passes false.
            saveFriendSteps(jsonObj.getJSONObject("fsd2"), true);
        }
        if (jsonObj.has("fa")) {
            saveFriendAchievements(jsonObj.getJSONObject("fa"));
        }
		if (jsonObj.has("iu")) {
			JSONArray iu = jsonObj.getJSONArray("iu");
			for (int i = 0; i < iu.length(); i++) {
				Tile itile = MediaHelper.friendsStore.findByRemoteId(iu.getLong(i));
				if (itile != null) {
					MediaHelper.friendsStore.friends.remove(itile);
					AppUtils.deleteUser(itile.localId);
				}
			}
		}
		boolean hasMessages = jsonObj.has("npm");
		// pendingNotificationId is used by this one save and then reset, even when no messages
		// came.
		saveMessages(jsonObj, hasMessages, pendingNotificationId);
		pendingNotificationId = -1L;
		if (hasMessages) {
			JSONArray npm = jsonObj.getJSONArray("npm");
			// Each message with a sender "psid" is broadcast as "new_chat_messages_saved" with the
			// sender id and text. The broadcast can go out before the background insert has
			// finished.
			for (int i = 0; i < npm.length(); i++) {
				JSONObject jobj = npm.getJSONObject(i);
				if (jobj.has("psid")) {
					Intent refreshFriends = new Intent("new_chat_messages_saved");
					refreshFriends.putExtra("dev_id", jobj.getLong("psid"));
					refreshFriends.putExtra("message", jobj.getString("pm"));
					context.sendBroadcast(refreshFriends);
				}
			}
		}
		FriendsStore friendsStore = MediaHelper.friendsStore;
		ArrayList<Tile> toDelete = new ArrayList<>();
		// State 3 tiles are collected first and removed after the loop, because removing inside
		// the for-each would break the iteration.
		for (Tile tile : friendsStore.friends) {
			if (tile.state == 3) {
				toDelete.add(tile);
				AppUtils.deleteUser(tile.localId);
			}
		}
		friendsStore.friends.removeAll(toDelete);
		// The panel refresh is queued only while the main screen is current, and the check is
		// repeated when it runs because the activity may have changed by then.
		if (AppNavigator.getInstance().currentActivity instanceof MainActivity) {
			AppNavigator.getInstance().runWhenActive(new Runnable() {
				@Override
				public void run() {
					Activity act = AppNavigator.getInstance().currentActivity;
					if (act instanceof MainActivity) {
						TabController tc = ((MainActivity) act).screenController;
						BasePanel panel = tc.getScreen(tc.currentTab);
						if (panel != null) {
							panel.onHide();
						}
					}
				}
			});
		}
		needsSync = false;
	}

	/**
	 * Applies a device update reply (action 2). Acknowledged goals are marked synced and reported
	 * conflicts clear their segments. If segments remain pending or the reply asks for the avatar
	 * with "ae", another update is posted, at most three times per instance.
	 */
	public final void handleStatusResponse(Context context, JSONObject jsonObj) throws JSONException {
		syncPending = false;
        if (jsonObj.has("v")) {
            int newVersion = jsonObj.getInt("v");
            if (newVersion > MediaHelper.friendsStore.getSelfFriend().version) {
                MediaHelper.friendsStore.getSelfFriend().version = newVersion;
                AppUtils.updateUser(MediaHelper.friendsStore.getSelfFriend());
            }
        }
        if (jsonObj.has("dg")) {
            String dgs = jsonObj.getString("dg");
            // Example: "[4,7,9]" becomes "4,7,9" and the ids 4, 7 and 9. A part that doesn't parse
            // stays 0, so "[]" gives the single id 0.
            String clear = dgs.replaceAll("\\[", "").replaceAll("\\]", "");
            String[] split = clear.split(",");
            int c = split.length;
            long[] deadlineIds = new long[c];
            for (int i = 0; i < split.length; i++) {
                try {
                    deadlineIds[i] = Long.parseLong(split[i]);
                } catch (NumberFormatException ignored) {
                }
            }

            EventTimeline timeline = MediaHelper.timeline;
            for (int i = 0; i < c; i++) {
                // Each listed id marks every goal in memory with that id as synced.
                for (Deadline deadline : timeline.events) {
                    if (deadline.id == deadlineIds[i]) {
                        deadline.synced = true;
                    }
                }
            }
            SQLiteDatabase db_ = DatabaseManager.getInstance().getHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("synced", Integer.valueOf(1));
            StringBuilder idStrBuilder = new StringBuilder();
            idStrBuilder.append("(");
            for (int i = 0; i < c; i++) {
                idStrBuilder.append(deadlineIds[i]);
                if (i < c - 1)
                    idStrBuilder.append(",");
            }
            idStrBuilder.append(")");
            // The table update uses the same ids, as in "goal_id IN (4,7,9)". The ids are parsed
            // longs, so only numbers reach the SQL text.
            String clause = "goal_id IN " + idStrBuilder.toString();
            db_.update("goals", values, clause, null);
            DatabaseManager.getInstance().release();
        }
        if (jsonObj.has("c")) {
            JSONObject cObj = jsonObj.getJSONObject("c");
            int[] conflicts;
            // Reported keys clear these segments: "fbap" or "apc" clear slot 0, "uc" slot 1, "alc"
            // slot 2 and "ic" slot 4. Each change is saved at once.
            if (cObj.has("fbap") || cObj.has("apc")) {
                conflicts = MediaHelper.session.segments;
                conflicts[0] = 0;
                MediaHelper.saveSegmentString(context, ImageMath.joinInts(conflicts));
            }
            if (cObj.has("uc")) {
                conflicts = MediaHelper.session.segments;
                conflicts[1] = 0;
                MediaHelper.saveSegmentString(context, ImageMath.joinInts(conflicts));
            }
            if (cObj.has("alc")) {
                conflicts = MediaHelper.session.segments;
                conflicts[2] = 0;
                MediaHelper.saveSegmentString(context, ImageMath.joinInts(conflicts));
            }
            if (cObj.has("ic")) {
                conflicts = MediaHelper.session.segments;
                conflicts[4] = 0;
                MediaHelper.saveSegmentString(context, ImageMath.joinInts(conflicts));
            }
        }
        boolean mustSync = MediaHelper.session.hasSegment();
        // An "ae" key forces the avatar upload on the next update, and a reply without it turns
        // the forced mode off again.
        if (jsonObj.has("ae")) {
            forceAvatarUpload = true;
            mustSync = true;
        } else {
            forceAvatarUpload = false;
        }
        if (mustSync) {
            // Example: with the name still pending, three such replies in a row post three more
            // updates. After the third, retryCount is 3 and no further update is posted from here.
            if (retryCount < 3) {
                retryCount++;
                updateDevice(context);
            }
        }
    }

    /**
     * Turns a ranking reply into the StepLog record for its rank and period type. It adds the own
     * score when the server left it out, sorts the scores, fills the locations or the range,
     * stamps the time and location, and queues a refresh if the step log has a listener.
     */
    public final void handleDataResponse(String response, int action) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        byte rankType;
        int periodType = 4;
        // Actions 7 to 10 are location boards (type 3) and 11 to 14 range boards (type 2). Both
        // use scope 1, 2, 3 and then 4.
        switch (action) {
            case 7:
                periodType = 1;
                rankType = 3;
                break;
            case 8:
                periodType = 2;
                rankType = 3;
                break;
            case 9:
                periodType = 3;
                rankType = 3;
                break;
            case 10:
                rankType = 3;
                break;
            case 11:
                periodType = 1;
                rankType = 2;
                break;
            case 12:
                periodType = 2;
                rankType = 2;
                break;
            case 13:
                periodType = 3;
                rankType = 2;
                break;
            case 14:
                rankType = 2;
                break;
            default:
                periodType = 0;
                rankType = 0;
                break;
        }
        StepLog sl = MediaHelper.stepLog;
        StepLog.StepRecord record = sl.findOrCreate(rankType, periodType);
        // The record's previous scores and locations are dropped, so it holds only this
        // response's lists.
        record.pending.clear();
        if (record.details != null) {
            record.details.clear();
        }
        JSONArray jsonArray = jsonObj.getJSONArray("r");
        ScoreItem item;
        long id;
        Tile tile;
        boolean foundSelf = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jobj = jsonArray.getJSONObject(i);
            id = jobj.getLong("did");
            // An unknown user gets a temporary tile built from the reply, and that tile is not
            // added to the friends store.
            tile = MediaHelper.friendsStore.findByRemoteId(id);
            if (tile == null) {
                tile = new Tile();
                tile.remoteId = jobj.getLong("did");
                tile.name = jobj.getString("cu");
                tile.activityLevel = jobj.getInt("al");
                tile.syncDate = jobj.getLong("hssd2");
                tile.avatarPath = jobj.getString("ap");
            } else {
                // Local id 1 is the device's own user, so finding it means the server already sent
                // the own score.
                if (tile.localId == 1L) {
                    foundSelf = true;
                }
            }
            item = new ScoreItem();
            item.user = tile;
            item.steps = jobj.getInt("sk");
            item.distance = (float) jobj.getDouble("mk");
            record.pending.add(item);
        }
        if (!foundSelf) {
            int selfSteps;
            float selfDistance;
            CalendarDate calDate = new CalendarDate();
            // Without a server entry the own score is computed locally. Period 1 uses the calendar
            // source's current steps and distance; other periods sum that period's stats, with
            // period 2 using the week-based year.
            if (periodType != 1) {
                Stats stats = MediaHelper.calendarSource.getStats(periodType, 1L, periodType == 2
                        ? AppUtils.getWeekYear(calDate.year, calDate.month - 1, calDate.refreshWeekOfYear()) : calDate.year, calDate.month - 1, calDate.refreshWeekOfYear());
                selfSteps = stats.sumValues();
                selfDistance = stats.sumWeights();
            } else {
                selfSteps = MediaHelper.calendarSource.getSteps();
                selfDistance = MediaHelper.calendarSource.getDistance();
            }
            item = new ScoreItem();
            item.user = MediaHelper.friendsStore.getSelfFriend();
            item.steps = selfSteps;
            item.distance = selfDistance;
            record.pending.add(item);
        }
        Collections.sort(record.pending, ScoreItem.ORDER);
        if (rankType == 3) {
            // Type 3 responses must carry "loc" and type 2 responses "rng". Every response must
            // carry "p". A missing key throws.
            JSONArray loc = jsonObj.getJSONArray("loc");
            for (int i = 0; i < loc.length(); i++) {
                JSONObject jobj = loc.getJSONObject(i);
                LatLng2 t = new LatLng2(jobj.getDouble("lat"), jobj.getDouble("long"));
                t.rank = jobj.getInt("c");
                // The "cc" string is read and discarded, so each location must still carry it or
                // parsing throws.
                jobj.getString("cc");
                record.details.add(t);
            }
            Collections.sort(record.details, LatLng2.ORDER);
        }
        if (rankType == 2) {
            record.steps = jsonObj.getInt("rng");
        }
        record.flags = jsonObj.getInt("p");
        record.time = System.currentTimeMillis();
        final Location finalLocation = AppNavigator.getInstance().lastLocation;
        // Range boards take the centre from "s_lat" and "s_long" when both are present. Otherwise
        // the last known location is used, and if there is none the record keeps its previous
        // location.
        if (rankType == 2 && jsonObj.has("s_lat") && jsonObj.has("s_long")) {
            Location l = new Location("locationFromResponse");
            l.setLatitude(jsonObj.getDouble("s_lat"));
            l.setLongitude(jsonObj.getDouble("s_long"));
            record.location = l;
        } else if (finalLocation != null) {
            record.location = finalLocation;
        }
        for (ScoreItem scoreItem : record.pending) {
        }
        // A refresh is queued only when the step log has a listener; DelayedRankingRefresh gets
        // the record's rank and period type.
        if (sl.listener != null) {
            AppNavigator.getInstance().runWhenActive(new DelayedRankingRefresh(sl, rankType, periodType));
        }
    }

    /**
     * The numeric id comes from the token provider's getInterval and is sent together with
     * getDeviceIdString.
     */
    public long getDeviceIdNumber(Context context) {
		return deviceIdProvider.getInterval(context);
	}

	/**
	 * Returns null while no provider is set.
	 */
	public String getDeviceIdString(Context context) {
		return deviceIdProvider != null ? deviceIdProvider.getToken(context) : null;
	}

	/**
	 * Called through the dispatcher listener registered in the constructor. With a user token it
	 * pulls, enables auto sync, and posts an update when segments are pending or on the first
	 * sync. Without a token it defers both for handleRegistrationResponse.
	 */
	@Override
	public void onContext(Context context) {
		String token = MediaHelper.session.userToken;
		if (token != null && token.length() > 0) {
			pullData(context, null);
			autoSyncEnabled = true;
			if (MediaHelper.session.hasSegment() || MediaHelper.friendsStore.getSelfFriend().version == 0) {
				updateDevice(context);
			}
		} else {
			syncPending = true;
			chatSyncPending = true;
		}
	}

	public interface Marker {
	}

	/**
	 * Copies the token provider's id to the own remoteId and saves it. An id of -1 means there is
	 * none yet, which keeps deviceIdMissing true.
	 */
	public void refreshDeviceId(Context context) {
		long id = deviceIdProvider.getInterval(context);
		if (id != -1L) {
			MediaHelper.friendsStore.getSelfFriend().remoteId = id;
			AppUtils.updateUser(MediaHelper.friendsStore.getSelfFriend());
			deviceIdMissing = false;
		} else {
			deviceIdMissing = true;
		}
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}
}
