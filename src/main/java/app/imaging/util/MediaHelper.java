/*
 * Holds the app's shared singletons and bitmap state in static fields, and offers static helpers
 * for images, view geometry, preconditions and text. initialize builds each singleton only when
 * its field is still null, and fills the session from the "prefs" shared preferences; the sync
 * helpers later hand load tasks to the executor of the sync handler built there. Bitmaps are found
 * in the cache directory, in an in-memory LruCache, or fetched over the network, and are then
 * cropped, blurred, tinted, rotated or composed with Canvas and PorterDuff modes. The JSON
 * builders report view frames, visible bounds, clicks and screen size, with every coordinate
 * passed through toDp. initBitmaps must run before loadBitmapInto, and setDefaultAvatar must run
 * before the loaders that fall back to defaultAvatar.
 */
package app.imaging.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.zzfp;
import com.drabevik.treadmill.R;

import app.common.Prefs;
import app.display.DisplayHelper;
import app.sync.AchievementManager;
import app.sync.AchievementsLoadTask;
import app.sync.CalendarSource;
import app.sync.ChatMessageReceiver;
import app.sync.EventTimeline;
import app.sync.EventsLoadTask;
import app.sync.FacebookLoginHelper;
import app.sync.FriendsStore;
import app.sync.GoalsLoadTask;
import app.sync.InitTask;
import app.sync.PrefStore;
import app.sync.ReadyState;
import app.sync.ServerSync;
import app.sync.StepLog;
import app.sync.StepSyncHandler;
import app.sync.LoadStepsTask;
import app.sync.StepsManager;
import app.model.workout.Tile;
import app.core.ContextBase;
import app.core.FitnessClient;
import app.core.GoogleFitManager;
import app.core.ListenerHolder;
import app.listeners.ReadyListener;
import app.listeners.ListenerDispatcher;
import app.imaging.BitmapCallback;
import app.imaging.BitmapConsumer;
import app.imaging.BitmapFetchTask;
import app.imaging.BitmapLoadTask;
import app.imaging.BitmapLruCache;
import app.imaging.FileSaveCallback;
import app.imaging.ImageMath;
import app.navigation.AppNavigator;
import app.util.AppUtils;

import app.imaging.util.b1;
import d.f.b.c.h.a.bk1;
import d.f.b.c.h.a.cg2;
import d.f.b.c.h.a.ck1;
import d.f.b.c.h.a.dk1;
import d.f.b.c.h.a.oj1;
import d.f.b.c.h.a.sj1;
import d.f.b.c.h.a.wb1;
import d.f.b.c.h.k.n3;
import d.f.b.c.h.k.o3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;
import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.checkerframework.checker.nullness.qual.EnsuresNonNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaHelper {

    /**
     * Load tasks started by loadBitmapInto and not yet cancelled there; they are found by view and
     * key when a view asks for a different key.
     */
    public static ArrayList<BitmapLoadTask> runningTasks;
    public static ListenerHolder listenerHolder;
    public static FriendsStore friendsStore;
    public static PrefStore session;

    /**
     * Circular fallback image that the loaders return for an empty name or a failed download; it
     * stays null until setDefaultAvatar is called.
     */
    public static Bitmap defaultAvatar;
    public static Bitmap placeholderBitmap;
    public static Bitmap coverBitmap;

    public static AchievementManager achievements;
    public static FacebookLoginHelper facebookLogin;
    public static CalendarSource calendarSource;
    public static StepSyncHandler syncHandler;
    public static ChatMessageReceiver chatReceiver;

    public static EventTimeline timeline;
    public static StepsManager steps;

    public static ReadyState readyState;
    public static ListenerDispatcher dispatcher;

    /**
     * Path of a photo file set by other code and read by loadPickedImage for request 3, which
     * clears it after decoding.
     */
    public static String tempPhotoPath;
    public static ServerSync serverSync;
    public static ContextBase contextBase;
    public static StepLog stepLog;
    /**
     * Built lazily by loadBitmapInto, and emptied whenever the requested size differs from
     * cacheWidth and cacheHeight, so every entry was decoded for one size.
     */
    public static LruCache<Integer, Bitmap> bitmapCache;
    /**
     * Maps each view to the key of the load last started for it, so a repeat request for the same
     * key reuses the running task instead of starting a new one.
     */
    public static HashMap<View, Integer> viewTaskIds;
    public static int cacheWidth;
    public static int cacheHeight;

    public static int getConsentLaunchCount(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("analytics_consent_launch_count", 0);
    }

    public static int getAppResumeCount(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("ina_app_resume_count", 0);
    }

    /**
     * Reads the same "put" entry that initialize copies into session.userToken; the result is null
     * when the entry was never written.
     */
    public static String getUserToken(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("put", null);
    }

    /**
     * Can be called again without harm to existing state, because each singleton and the session
     * are created only while their field is null; the session fields are read from "prefs" a
     * single time.
     */
    public static void initialize(Context context, int dataSource, byte flavor) {
        if (dispatcher == null)
            dispatcher = new ListenerDispatcher();
        if (readyState == null)
            readyState = new ReadyState(null);
        if (session == null) {
            session = new PrefStore();
            SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

            // The default of -1 marks a date that was never stored.
            session.lastSyncDate = prefs.getLong("llsd", -1);
            session.lastAchievementCheckDate = prefs.getLong("lacd", -1);
            session.lastEventCheckDate = prefs.getLong("lecd", -1);

            // When no first launch date is stored, the current time is handed with the context to
            // setFirstLaunchDate, whereas a stored value is simply assigned.
            long firstLaunchDate = prefs.getLong("fld", -1);
            if (firstLaunchDate == -1)
                session.setFirstLaunchDate(context, System.currentTimeMillis());
            else
                session.firstLaunchDate = firstLaunchDate;

            session.debugTime = prefs.getFloat("dbgmt", 1337);

            // When no status is stored, it is derived from the default locale's country: 2 for the
            // listed country codes and 1 for any other code, including an empty one, and then
            // passed to setUserStatus.
            int userStatus = prefs.getInt("uss", -1);
            if (userStatus == -1) {
                String country = Locale.getDefault().getCountry();
                if (country.equals("US")
                        || country.equals("KY")
                        || country.equals("PW")
                        || country.equals("KY")
                        || country.equals("BS")
                        || country.equals("BZ")) {
                    userStatus = 2;
                } else {
                    userStatus = 1;
                }

                session.setUserStatus(context, userStatus);
            } else
                session.userStatus = userStatus;

            // An unset start of week is taken from the default Calendar of the current locale and
            // stored through setStartOfWeek.
            int startOfWeek = prefs.getInt("sows", -1);
            if (startOfWeek == -1) {
                startOfWeek = Calendar.getInstance().getFirstDayOfWeek();
                session.setStartOfWeek(context, startOfWeek);
            } else
                session.startOfWeek = startOfWeek;

            // Both segment values default to 1 and are narrowed to byte, so only their low 8 bits
            // are kept.
            int segment = prefs.getInt("ass", 1);
            session.assignedSegment = (byte)segment;

            int nextSegmentStatus = prefs.getInt("nss", 1);
            session.nextSegmentStatus = (byte)nextSegmentStatus;

            session.initialized = prefs.getBoolean("is", false);
            session.trackingWasRequested = prefs.getBoolean("twr", true);
            session.userToken = prefs.getString("put", null);
            session.promoUrl = prefs.getString("ppu", "");
            session.sessionKey = prefs.getString("cpu", "");
            session.facebookId = prefs.getString("fbid", "");
            session.hashedAppId = prefs.getString("haid", "");

            // With no stored string the array gets 7 zero entries; otherwise its length follows
            // the string, so "1010" yields {1, 0, 1, 0} and every character other than '1' counts
            // as 0.
            String codeString = prefs.getString("pcf", null);
            if (codeString == null)
                session.segments = new int[7];
            else {
                // each '1' in the string marks a set flag
                int[] segments = new int[codeString.length()];
                for (int i = 0; i < codeString.length(); i++) {
                    if (codeString.charAt(i) == '1') {
                        segments[i] = 1;
                    } else {
                        segments[i] = 0;
                    }
                }
                session.segments = segments;
            }

            session.lastDataLog = prefs.getString("lddc", "");
            session.homeBannerType = prefs.getInt("hsbt", 1);
            session.fbAutoDisplay = prefs.getBoolean("afbd", false);
            session.rankingType = (byte)prefs.getInt("ranking_type", 3);
        }

        if (syncHandler == null)
            syncHandler = new StepSyncHandler();
        if (calendarSource == null)
            calendarSource = new CalendarSource();

        // Only data sources 1 and 2 have cases; any other value, including the 0 default of
        // getDataSource, leaves contextBase and listenerHolder as they are.
        switch (dataSource) {
            case 1:
                // With flavor 1 a single GoogleFitManager fills both contextBase and
                // listenerHolder and reports to the AppNavigator singleton; any other flavor
                // builds a FitnessClient for listenerHolder alone.
                if (flavor == 1) {
                    if (contextBase == null) {
                        GoogleFitManager fitManager = new GoogleFitManager(context);
                        contextBase = fitManager;
                        listenerHolder = fitManager;
                        fitManager.setListener(AppNavigator.getInstance());
                    }
                } else {
                    if (listenerHolder == null) {
                        listenerHolder = new FitnessClient(context);
                    }
                }
                break;
            case 2:
                if (flavor == 1) {
                    if (contextBase == null) {
                        // always ends in a NullPointerException
                        contextBase = null;
                        listenerHolder = null;
                        AppNavigator.getInstance();
                        throw null;
                    }
                } else {
                    if (listenerHolder == null) {
                        listenerHolder = null;
                    }
                }
                break;
        }

        if (friendsStore == null) {
            friendsStore = new FriendsStore();
        }

        if (achievements == null) {
            achievements = new AchievementManager();
        }

        if (timeline == null) {
            timeline = new EventTimeline();
        }

        if (steps == null) {
            steps = new StepsManager();
        }

        // The Facebook login helper exists only for flavor 1, so with other flavors facebookLogin
        // stays null unless it was set earlier.
        if (flavor == 1) {
            if (facebookLogin == null) {
                facebookLogin = new FacebookLoginHelper(context);
            }
        }

        if (serverSync == null) {
            serverSync = new ServerSync(context);
        }

        if (chatReceiver == null) {
            chatReceiver = new ChatMessageReceiver();
        }

        if (stepLog == null) {
            stepLog = new StepLog();
        }

        // Runs last because friendsStore has to exist; when every ready state already holds, the
        // self friend's sync date is stamped with the current time.
        if (MediaHelper.readyState.allStatesReady()) {
            MediaHelper.friendsStore.getSelfFriend().syncDate = System.currentTimeMillis();
        }
    }

    public static boolean isAnalyticsConsentRequested(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("analytics_consent_requested", false);
    }

    /**
     * Gives the result through the callback: defaultAvatar for a null or empty name, the decoded
     * file when a file with exactly that name is in the cache directory, and otherwise an
     * asynchronous download.
     */
    public static void loadCachedBitmap(Context context, String imgName, BitmapConsumer callback, long requestId) {
        if (imgName == null) {
            callback.onBitmapReady(defaultAvatar);
            return;
        } else if (imgName.length() <= 0) {
            callback.onBitmapReady(defaultAvatar);
            return;
        }

        // Looks the name up by scanning the directory listing rather than by testing a single
        // file, so the match is exact and case-sensitive.
        File dir = context.getCacheDir();
        boolean avatarCached = false;
        for (String listItem : dir.list()) {
            if (imgName.equals(listItem)) {
                avatarCached = true;
                break;
            }
        }

        // Decoding happens on the calling thread, and the callback fires before this method
        // returns.
        if (avatarCached) {
            File imgFile = new File(dir, imgName);
            InputStream is = null;
            try {
                is = new FileInputStream(imgFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap imgBitmap = BitmapFactory.decodeStream(is);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            callback.onBitmapReady(imgBitmap);
        } else {
            // The FileSaveCallback is registered under requestId before the fetch that carries the
            // same id is started; the URL is the uploads base plus the path that ImageMath builds
            // from the name.
            dispatcher.addBitmapRequest(requestId, new FileSaveCallback(dir, imgName, callback));
            startBitmapFetch(ServerSync.uploadsUrl + ImageMath.buildImagePath(imgName), requestId);
        }
    }

    /**
     * Delivers at most two bitmaps through the callback: either the cached bitmap, or the
     * placeholder at once followed later by the result of a new BitmapLoadTask. It needs
     * initBitmaps to have run, because viewTaskIds and runningTasks are read without null checks.
     */
    public static void loadBitmapInto(Context context, View view, BitmapCallback callback, int key, int width, int height, boolean useCache) {
        if (useCache && bitmapCache == null) {
            // One tenth of the maximum heap, counted in KiB: a 256 MiB heap gives 262144 / 10 =
            // 26214.
            final int memClass = (int)(Runtime.getRuntime().maxMemory() / 1024) / 10;
            bitmapCache = new BitmapLruCache(memClass);
        }

        // A change in the requested size empties the cache, since the stored bitmaps were decoded
        // for the old width and height.
        if (useCache && (width != cacheWidth || height != cacheHeight)) {
            cacheWidth = width;
            cacheHeight = height;
            bitmapCache.evictAll();
        }

        boolean taskWasReused = false;
        boolean bitmapCached = false;

        Bitmap cached = null;
        // Cached bitmaps are returned at once, with no task and no placeholder.
        if (useCache) {
            cached = bitmapCache.get(key);
            if (cached != null) {
                bitmapCached = true;
                callback.onBitmapLoaded(cached);
            }
        }

        // A view holds only one pending key: asking for the same key again keeps the running task,
        // while asking for another key cancels the old task with interruption and drops it from
        // runningTasks.
        if (!bitmapCached) {
            Integer existingKey = viewTaskIds.get(view);
            if (existingKey != null) {
                // The Integer is unboxed here, so the keys are compared by value.
                if (existingKey == key) {
                    // This task is already running
                    taskWasReused = true;
                } else {
                    // There is another task running, cancel it and add a new one
                    BitmapLoadTask toRemove = null;
                    // A task matches only when its weak view reference still points at this very
                    // view and its key equals the old key; if none matches, nothing is cancelled.
                    for (BitmapLoadTask task : runningTasks) {
                        if (task.viewRef.get() == view && task.key == existingKey.intValue()) {
                            toRemove = task;
                            break;
                        }
                    }
                    if (toRemove != null) {
                        toRemove.cancel(true);
                        runningTasks.remove(toRemove);
                    }
                }
            }
        }

        // The placeholder is shown first, so the view has content while the decode runs.
        if (!bitmapCached && !taskWasReused) {
            // Could not find an existing task suitable for
            // this view/key, so add a new one
            callback.onBitmapLoaded(placeholderBitmap);

            BitmapLoadTask task = new BitmapLoadTask(context, view, callback, useCache);
            // viewTaskIds is updated before the task starts, which replaces any older key for the
            // view.
            viewTaskIds.put(view, key);
            runningTasks.add(task);
            // The key, width and height become the task's execute arguments in that order.
            task.execute(key, width, height);
        }
    }

    /**
     * Blocking version of loadCachedBitmap: it reads the cached file or downloads over the network
     * on the calling thread, and it neither saves downloads nor registers callbacks.
     */
    public static Bitmap fetchBitmap(Context context, String imgName) {
        if (imgName == null) return defaultAvatar;
        if (imgName.length() <= 0) return defaultAvatar;

        File dir = context.getCacheDir();
        boolean avatarCached = false;

        // The same exact-name scan of the cache directory that loadCachedBitmap uses.
        for (String listItem : dir.list()) {
            if (imgName.equals(listItem)) {
                avatarCached = true;
                break;
            }
        }

        InputStream is = null;
        if (avatarCached) {
            File imgFile = new File(dir, imgName);
            try {
                is = new FileInputStream(imgFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap imgBitmap = BitmapFactory.decodeStream(is);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return imgBitmap;
        } else {
            try {
                // A failed URL or download is only printed; the stream is closed in finally and
                // the method falls through to return defaultAvatar.
                URL url = new URL(ServerSync.uploadsUrl + ImageMath.buildImagePath(imgName));
                is = url.openStream();
                return BitmapFactory.decodeStream(is);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return defaultAvatar;
    }

    /**
     * Decodes the drawable named by AppUtils.achievementKey, halving it by powers of two until one
     * more halving would drop below the requested size; a 1000x800 image asked at 200x200 tries
     * 500x400 with sample 1 and 250x200 with sample 2, gets 4, and decodes at about 250x200.
     */
    public static Bitmap decodeSampledResource(Context context, int resourceId, int reqWidth, int reqHeight) {
        String name = AppUtils.achievementKey(resourceId);
        int srcId = context.getResources().getIdentifier(name, "drawable", "com.drabevik.treadmill");

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds, so no pixel memory is allocated before the
        // sample size is known.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), srcId, options);

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already at or under the requested size in both dimensions keeps sample size 1
        // and is never upscaled.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        // The same options object is reused, so inJustDecodeBounds has to be reset or the second
        // decode would return no pixels.
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(context.getResources(), srcId, options);
    }

    /**
     * Hands the init, goals, achievements and events loads to the sync handler's executor, one for
     * each ready flag that is still 0, and does nothing once every state is ready.
     */
    public static void submitStartupTasks(Context context) {
        if (readyState.allStatesReady()) {
            return;
        }

        // The context is added to the navigator's list before any task is submitted.
        AppNavigator.getInstance().contexts.add(context);
        // Unlike requestSync, this method does not change the flags, so they stay 0 here until
        // other code updates them.
        if (readyState.stateC == 0)
            syncHandler.executor.submit(new InitTask(syncHandler, context));

        if (readyState.stateD == 0)
            syncHandler.executor.submit(new GoalsLoadTask(syncHandler));

        if (readyState.stateE == 0)
            syncHandler.executor.submit(new AchievementsLoadTask(syncHandler, context));

        if (readyState.stateF == 0) {
            syncHandler.executor.submit(new EventsLoadTask(syncHandler));
        }
    }

    public static int getDataSource(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("ds", 0);
    }

    /**
     * Starts one LoadStepsTask when neither step flag is set; both flags are set to 1 before the
     * submit, so a second call that sees them set submits nothing.
     */
    public static void requestSync(Context context) {
        if (readyState.allStatesReady()) {
            return;
        }

        AppNavigator.getInstance().contexts.add(context);
        if (readyState.stateA == 0) {
            StepSyncHandler handler = syncHandler;
            ReadyState state = readyState;
            if (state.stateB == 0 && state.stateA == 0) {
                state.setStateB((byte) 1);
                readyState.setStateA((byte) 1);
                handler.executor.submit(new LoadStepsTask(handler));
            }
        }
    }

    /**
     * Writes the string that initialize parses into session.segments, one flag per character with
     * '1' meaning set.
     */
    public static void saveSegmentString(Context context, String segmentString) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Prefs.save(prefs.edit().putString("pcf", segmentString), true);
    }

    /**
     * Scales a new picture to 480x480 regardless of aspect ratio, stores it as "lua.jpg", saves a
     * blurred copy as the cover and sets it as the avatar; with a null picture only a cover
     * blurred from defaultAvatar is saved and the avatar is left alone. Either way every live
     * ready listener is then notified.
     */
    public static void updateCover(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 480, 480, false);
            saveBitmapJpeg(context, bitmap, "lua.jpg");
            if (bitmap != null) {
                saveCover(context, blurBitmap(context, bitmap, 1.0f));
            }
            // The avatar gets the 480x480 scaled bitmap, not the blurred one.
            friendsStore.setAvatar(context, bitmap);
        } else {
            saveCover(context, blurBitmap(context, defaultAvatar, 1.0f));
        }

        // Listeners are held weakly; entries whose listener has been collected are skipped but not
        // removed.
        ListenerDispatcher listenerDispatcher = dispatcher;
        ArrayList<WeakReference<ReadyListener>> listeners = listenerDispatcher.readyListeners;
        if (listeners != null && listeners.size() > 0) {
            for (WeakReference<ReadyListener> reference : listenerDispatcher.readyListeners) {
                ReadyListener listener = reference.get();
                if (listener != null) {
                    listener.onReady();
                }
            }
        }
    }

    /**
     * Copies in 1 KiB chunks and returns the number of bytes copied; an exception while reading or
     * writing still propagates after the finally block runs.
     */
    @Deprecated
    public static long copyStream(InputStream from, OutputStream to, boolean closeStreams) throws IOException {
        long count = 0L;

        try {
            byte[] buffer = new byte[1024];

            int read;
            while((read = from.read(buffer, 0, buffer.length)) != -1) {
                count += (long)read;
                to.write(buffer, 0, read);
            }
        } finally {
            // Streams are closed only on request, and errors from close are swallowed so that they
            // cannot hide an earlier exception.
            if(closeStreams) {
                if(from != null) {
                    try {
                        from.close();
                    } catch (IOException ignored) {
                    }
                }

                if(to != null) {
                    try {
                        to.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }

        return count;
    }

    /**
     * Replaces each "%s" in order with the next argument, then appends any extra arguments in
     * brackets: "a %s b" with {1, 2} gives "a 1 b [2]", and "%s-%s" with {1} gives "1-%s". Unlike
     * lenientFormatMessage it does not convert a null template first.
     */
    public static String lenientFormat(@NullableDecl String template, @NullableDecl Object... args) {
        // The args array is overwritten in place with the string form of each argument, so the
        // caller's array changes.
        for(int i = 0; i < args.length; ++i) {
            Object arg = args[i];
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    String objectToString = arg.getClass().getName() + '@'
                            + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING,
                            "com.google.common.base.Strings", "lenientToString",
                            "Exception during lenientFormat for " + objectToString, e);
                    arg = "<" + objectToString + " threw " + e.getClass().getName() + ">";
                }
            }
            // A toString that throws is replaced by "<ClassName@hexIdentityHash threw
            // ExceptionClass>" and a warning is logged, so formatting never fails because of one
            // argument.
            args[i] = arg;
        }

        // The capacity guesses 16 characters per argument, which avoids most regrowth.
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        int templateStart1 = 0;

        int exflag;
        int placeholderStart;
        // The loop stops when the arguments run out or no further "%s" is found; after each match
        // the scan resumes just past the two-character placeholder.
        for(exflag = 0; exflag < args.length; templateStart1 = placeholderStart + "%s".length()) {
            placeholderStart = template.indexOf("%s", templateStart1);
            if(placeholderStart == -1) {
                break;
            }

            builder.append(template, templateStart1, placeholderStart);
            builder.append(args[exflag++]);
        }

        // Whatever follows the last replaced placeholder, including any unused "%s", is copied as
        // it stands.
        builder.append(template, templateStart1, template.length());
        if(exflag < args.length) {
            builder.append(" [");
            builder.append(args[exflag++]);

            while(exflag < args.length) {
                builder.append(", ");
                builder.append(args[exflag++]);
            }

            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * Describes a view in dp: its measured size and screen position, the smallest measured size of
     * any ancestor ViewGroup, and its visible bounds. A null view gives an empty object.
     */
    public static JSONObject buildViewJson(Context ctx, View view) {
        JSONObject jsonObject = new JSONObject();
        if (view == null) return jsonObject;

        try {
            // A null view is ruled out above, so the location is always a real screen position
            // here.
            int[] location = getScreenLocation(view);
            int[] maximimumSize = new int[2];
            maximimumSize[0] = view.getMeasuredWidth();
            maximimumSize[1] = view.getMeasuredHeight();
            ViewParent parent = view.getParent();
            // Each ViewGroup ancestor can only shrink the visible maximum: a 500 px wide view
            // inside a 400 px parent inside a 1080 px root reports 400 px before conversion.
            while (parent instanceof ViewGroup) {
                maximimumSize[0] = Math.min(((ViewGroup)parent).getMeasuredWidth(), maximimumSize[0]);
                maximimumSize[1] = Math.min(((ViewGroup)parent).getMeasuredHeight(), maximimumSize[1]);
                parent = parent.getParent();
            }
            JSONObject frame = new JSONObject();
            frame.put("width", toDp(ctx, view.getMeasuredWidth()));
            frame.put("height", toDp(ctx, view.getMeasuredHeight()));
            frame.put("x", toDp(ctx, location[0]));
            frame.put("y", toDp(ctx, location[1]));
            frame.put("maximum_visible_width", toDp(ctx, maximimumSize[0]));
            frame.put("maximum_visible_height", toDp(ctx, maximimumSize[1]));
            frame.put("relative_to", "window");
            jsonObject.put("frame", frame);

            Rect visiblbeRect = new Rect();
            JSONObject visibleBounds = null;
            // When the view is not visible at all, the bounds become zero-sized and sit at its
            // screen position, while a visible rect is reported through buildRectJson.
            if (view.getGlobalVisibleRect(visiblbeRect)) {
                visibleBounds = buildRectJson(ctx, visiblbeRect);
            } else {
                visibleBounds = new JSONObject();
                visibleBounds.put("width", 0);
                visibleBounds.put("height", 0);
                visibleBounds.put("x", toDp(ctx, location[0]));
                visibleBounds.put("y", toDp(ctx, location[1]));
                visibleBounds.put("relative_to", "window");
            }
            jsonObject.put("visible_bounds", visibleBounds);
        } catch (Exception e) {
            d.f.b.c.d.i.b3("Unable to get native ad view bounding box");
        }

        // The template type is added only when cg2.j.f.a(d.f.b.c.h.a.l0.F3) is true.
        if (cg2.j.f.a(d.f.b.c.h.a.l0.F3).booleanValue()) {
            String s = "";
            ViewParent p = view.getParent();
            if (p != null) {
                try {
                    // getTemplateTypeName is looked up by reflection on the parent's runtime
                    // class; a parent without it leaves s as "", which maps to 0 below.
                    s = (String) p.getClass().getMethod("getTemplateTypeName").invoke(p);
                } catch (NoSuchMethodException e2) {
                } catch (SecurityException | IllegalAccessException | InvocationTargetException e3) {
                    d.f.b.c.d.i.I2("Cannot access method getTemplateTypeName: ", e3);
                }
            }
            try {
                int templateType = -1;
                // The switch on hashCode is followed by equals because different strings can share
                // a hash; "small_template" becomes 1, "medium_template" becomes 2 and anything
                // else 0.
                switch (s.hashCode()) {
                    case -2066603854:
                        if (s.equals("small_template")) {
                            templateType = 0;
                            break;
                        }
                        break;
                    case 2019754500:
                        if (s.equals("medium_template")) {
                            templateType = 1;
                            break;
                        }
                        break;
                }
                switch (templateType) {
                    case 0:
                        jsonObject.put("native_template_type", 1);
                        break;
                    case 1:
                        jsonObject.put("native_template_type", 2);
                        break;
                    default:
                        jsonObject.put("native_template_type", 0);
                        break;
                }
            } catch (JSONException e4) {
                d.f.b.c.d.i.I2("Could not log native template signal to JSON", e4);
            }
        }
        return jsonObject;
    }

    /**
     * Throws unless it is called on the main looper's thread; a thread without a looper gets null
     * from myLooper and therefore fails.
     */
    public static void checkMainThread(String message) {
        if (!(Looper.getMainLooper() == Looper.myLooper())) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Returns false when config.I is false; returns the value for l0.s4 when l0.p4 is set;
     * otherwise checks the string returned for l0.q4 and reports whether any entry equals this
     * app's package name exactly.
     */
    public static boolean isPackageListed(Context ctx, wb1 config) {
        if (!config.I)
            return false;

        if (cg2.j.f.a(d.f.b.c.h.a.l0.p4).booleanValue())
            return cg2.j.f.a(d.f.b.c.h.a.l0.s4).booleanValue();

        // An empty list, or a null context checked next, ends the method with false before any
        // splitting is done.
        String gmaInternalAllowlist = cg2.j.f.a(d.f.b.c.h.a.l0.q4);
        if (gmaInternalAllowlist.isEmpty())
            return false;

        if (ctx == null)
            return false;

        String packageName = ctx.getPackageName();

        // entries are separated by ';'
        sj1 separator = new sj1(';');
        bk1 splitter = new bk1(new dk1(separator));
        dk1 strategy = splitter.b;
        oj1 listedPackages = new ck1(strategy, splitter, gmaInternalAllowlist);
        // Each element yielded is compared with the package name by exact equality, and the first
        // match returns true.
        while (listedPackages.hasNext())
            if (((String) listedPackages.next()).equals(packageName))
                return true;

        return false;
    }

    /**
     * The same algorithm as lenientFormat, except that a null template first becomes the text
     * "null" through String.valueOf.
     */
    public static String lenientFormatMessage(@NullableDecl String template, @NullableDecl Object... args) {
        template = String.valueOf(template);
        for(int i = 0; i < args.length; ++i) {
            Object arg = args[i];
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    String objectToString = arg.getClass().getName() + '@'
                            + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING,
                            "com.google.common.base.Strings", "lenientToString",
                            "Exception during lenientFormat for " + objectToString, e);
                    arg = "<" + objectToString + " threw " + e.getClass().getName() + ">";
                }
            }
            args[i] = arg;
        }
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        int templateStart1 = 0;
        int exflag;
        int placeholderStart;
        for(exflag = 0; exflag < args.length; templateStart1 = placeholderStart + "%s".length()) {
            placeholderStart = template.indexOf("%s", templateStart1);
            if(placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart1, placeholderStart);
            builder.append(args[exflag++]);
        }
        builder.append(template, templateStart1, template.length());
        if(exflag < args.length) {
            builder.append(" [");
            builder.append(args[exflag++]);
            while(exflag < args.length) {
                builder.append(", ");
                builder.append(args[exflag++]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Reports whether the view may show on the lock screen, as computed by b1.J, and whether the
     * keyguard is locked; with a null context the lock state is reported as false.
     */
    public static JSONObject buildLockScreenJson(Context ctx, View adView) {
        JSONObject jsonObject = new JSONObject();
        if (adView == null) return jsonObject;

        try {
            jsonObject.put("can_show_on_lock_screen", b1.J(adView));
            boolean keyguardLocked = false;
            if (ctx != null) {
                Object keyguardService = ctx.getSystemService("keyguard");
                KeyguardManager keyguardManager;
                if (keyguardService != null && keyguardService instanceof KeyguardManager) {
                    keyguardManager = (KeyguardManager) keyguardService;
                } else {
                    keyguardManager = null;
                }
                // KeyguardManager.isKeyguardLocked is true while the lock screen is showing.
                if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                    keyguardLocked = true;
                }
            }
            jsonObject.put("is_keyguard_locked", keyguardLocked);
        } catch (JSONException e) {
            d.f.b.c.d.i.b3("Unable to get lock screen information");
        }
        return jsonObject;
    }

    /**
     * The reverse of checkMainThread: throws when it is called on the main looper's thread.
     */
    public static void checkNotMainThread(String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * The display metrics come from b1.b for the window service, and both dimensions pass through
     * toDp.
     */
    public static JSONObject buildScreenSizeJson(@Nonnull Context ctx) {
        JSONObject jsonObject = new JSONObject();

        DisplayMetrics screenSize = b1.b((WindowManager) ctx.getSystemService("window"));
        try {
            jsonObject.put("width", toDp(ctx, screenSize.widthPixels));
            jsonObject.put("height", toDp(ctx, screenSize.heightPixels));
        } catch (JSONException e) {
            // A JSON failure returns null rather than a partial object, so callers have to handle
            // null.
            return null;
        }
        return jsonObject;
    }

    /**
     * Returns a 32-bit hash of the UTF-8 bytes of input, built from rotate-and-multiply rounds
     * over 4-byte blocks, a tail step and a final mix; a null input throws NullPointerException.
     */
    public static int hashString(String input) {
        final int c1 = 0xcc9e2d51;
        final int c2 = 0x1b873593;

        byte[] data;
        try {
            // The default charset is used only when UTF-8 is unsupported, so the same string
            // hashes the same on every device that has UTF-8.
            data = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            data = input.getBytes();
        }
        int length = data.length;

        int h1 = 0;

        // body
        int count = (length & ~0x3) + 0;
        // The loop covers the length rounded down to a multiple of 4: 7 bytes give 4 in blocks and
        // 3 in the tail.
        for (int ii = 0; ii < count; ii += 4) {
            // Each block is read little-endian; the top byte needs no mask because its
            // sign-extended bits are shifted out by the 24-bit shift.
            int k1 = (data[ii+0] & 0xff) | ((data[ii+1] & 0xff) << 8) | ((data[ii+2] & 0xff) << 16) | (data[ii+3] << 24);

            k1 *= c1;
            k1 = (k1 << 15) | (k1 >>> 17);  // ROTL32(k1,15);
            k1 *= c2;

            h1 ^= k1;
            h1 = (h1 << 13) | (h1 >>> 19);  // ROTL32(h1,13);
            h1 = h1 * 5 + 0xe6546b64;
        }

        // tail
        int k1 = 0;

        // The cases fall through on purpose, so a 3-byte tail also runs the 2-byte and 1-byte
        // steps, and an empty tail skips mixing entirely.
        switch (length & 0x03) {
            case 3: {
                k1 = ((data[count + 2] & 0xff) << 16);
            } // fallthrough
            case 2: {
                k1 |= ((data[count + 1] & 0xff) << 8);
            } // fallthrough
            case 1: {
                k1 |= (data[count] & 0xff);
                k1 *= c1;
                k1 = (k1 << 15) | (k1 >>> 17);  // ROTL32(k1,15);
                k1 *= c2;
                h1 ^= k1;
            }
        }

        // finalization
        h1 ^= length;
        // The final xor-shift and multiply steps spread every input bit across the whole result.
        h1 ^= h1 >>> 16;
        h1 *= 0x85ebca6b;
        h1 ^= h1 >>> 13;
        h1 *= 0xc2b2ae35;
        h1 ^= h1 >>> 16;

        return h1;
    }

    /**
     * All dp values in the JSON builders come from cg2.j.a.f.
     */
    public static int toDp(Context ctx, int px) {
        return cg2.j.a.f(ctx, px);
    }

    /**
     * Returns false only when the value for l0.C1 is true, the value for l0.D1 is false and
     * version is above 15299999; for instance 15300000 fails under those values and 15299999
     * passes.
     */
    public static boolean isSupportedVersion(int version) {
        return !( cg2.j.f.a(d.f.b.c.h.a.l0.C1).booleanValue() &&
          !cg2.j.f.a(d.f.b.c.h.a.l0.D1).booleanValue() &&
          version > 15299999);
    }

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    public static String nullToEmpty(@NullableDecl String string) {
        return string == null ? "" : string;
    }

    /**
     * Draws up to three achievement tiles in a row on a transparent square, each with a white
     * ring; tile1 and tile2 must be non-null, and tile3 is optional. For size 100: border 3, tile
     * 70, left tile at x 3 to 73, middle at 16.5 to 86.5, right at 27 to 97, and every tile spans
     * y 15 to 85.
     */
    public static Bitmap createBadgeBitmap(Context context, int size, Tile tile1, Tile tile2, Tile tile3) {
        Bitmap rootBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(rootBitmap);

        float pSize = (float)size;

        // The border is 3% of the size and each tile is 70%, so the tiles overlap sideways.
        float borderWidth = pSize * 0.03f;

        float tileSize = pSize * 0.7f;

        float maxWidth = tileSize + borderWidth;

        float mainLeft = (pSize - maxWidth) / 2;

        float sideSpace = pSize - tileSize;

        float mainTop = (sideSpace - (2.f * borderWidth)) / 2;

        float halfTile = tileSize / 2;

        // The ring radius is half a tile plus half a border, less 4.6% of the tile and 3 px: for
        // size 100 that is 1.5 + 35 - 3.22 - 3 = 30.28.
        float circleRadius = borderWidth / 2 + halfTile - 0.046f * tileSize - 3;

        RectF targetRect = new RectF();
        Bitmap decodedBitmap;

        Paint framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(borderWidth);
        framePaint.setColor(0xffffffff);
        framePaint.setAntiAlias(true);

        // Tiles are drawn right to left, so the left tile paints last and lies on top where they
        // overlap.
        if (tile3 != null) {
            String achievementId = AppUtils.achievementKey(tile3.achievementId);
            int resourceIdentifier = context.getResources().getIdentifier(achievementId, "drawable", context.getPackageName());
            decodedBitmap = BitmapFactory.decodeResource(context.getResources(), resourceIdentifier);

            // right tile
            float top = mainTop + borderWidth;
            targetRect.set(sideSpace - borderWidth, top, pSize - borderWidth, top + tileSize);
            canvas.drawBitmap(decodedBitmap, null, targetRect, null);

            canvas.drawCircle(pSize - (borderWidth + halfTile), top + halfTile, circleRadius, framePaint);
        }

        // With no third tile, tile2 moves to the right-hand slot and the badge holds only two
        // tiles.
        String achievementId = AppUtils.achievementKey(tile2.achievementId);
        int resourceIdentifier = context.getResources().getIdentifier(achievementId, "drawable", context.getPackageName());
        decodedBitmap = BitmapFactory.decodeResource(context.getResources(), resourceIdentifier);

        if (tile3 != null) {
            // centered tile
            float left = mainLeft + borderWidth;
            float top = mainTop + borderWidth;
            targetRect.set(left, top, left + tileSize, top + tileSize);
            canvas.drawBitmap(decodedBitmap, null, targetRect, null);

            canvas.drawCircle(left + halfTile, top + halfTile, circleRadius, framePaint);
        } else {
            // right tile
            float top = mainTop + borderWidth;
            targetRect.set(sideSpace - borderWidth, top, pSize - borderWidth, top + tileSize);
            canvas.drawBitmap(decodedBitmap, null, targetRect, null);

            canvas.drawCircle(pSize - (borderWidth + halfTile), top + halfTile, circleRadius, framePaint);
        }

        achievementId = AppUtils.achievementKey(tile1.achievementId);
        resourceIdentifier = context.getResources().getIdentifier(achievementId, "drawable", context.getPackageName());
        decodedBitmap = BitmapFactory.decodeResource(context.getResources(), resourceIdentifier);

        // left tile
        float top = mainTop + borderWidth;
        // The left tile runs from the border to maxWidth, which is one tile width plus one border.
        targetRect.set(borderWidth, top, maxWidth, tileSize + top);
        canvas.drawBitmap(decodedBitmap, null, targetRect, null);

        canvas.drawCircle(borderWidth + halfTile, top + halfTile, circleRadius, framePaint);

        return rootBitmap;
    }

    /**
     * Reports whether the view sits inside a scrolling container; any exception leaves
     * contained_in_scroll_view out and returns an empty object.
     */
    public static JSONObject buildContainmentJson(View adView) {
        JSONObject jsonObject = new JSONObject();
        if (adView == null) return jsonObject;

        try {
            boolean containedInScrollView = true;
            // When the value for l0.o4 is true, only a ScrollView ancestor counts, and any one
            // found is enough.
            if (cg2.j.f.a(d.f.b.c.h.a.l0.o4).booleanValue()) {
                ViewParent parent = adView.getParent();
                while (parent != null && !(parent instanceof ScrollView)) {
                    parent = parent.getParent();
                }
                if (parent == null) {
                    containedInScrollView = false;
                }
            } else {
                // Otherwise the nearest AdapterView ancestor must report a position for the view;
                // -1, or having no such ancestor, counts as not contained.
                ViewParent parent = adView.getParent();
                while (parent != null && !(parent instanceof AdapterView)) {
                    parent = parent.getParent();
                }
                int position = parent == null ? -1 : ((AdapterView) parent).getPositionForView(adView);
                if (position == -1) {
                    containedInScrollView = false;
                }
            }
            jsonObject.put("contained_in_scroll_view", containedInScrollView);
        } catch (Exception e) {}

        return jsonObject;
    }

    public static boolean isAnalyticsEnabledByUser(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("analytics_enabled_by_user", false);
    }

    /**
     * Window parameters for a wrap-content, transparent application window placed at offset 0,0.
     */
    public static WindowManager.LayoutParams createOverlayParams() {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                0,
                0,
                PixelFormat.TRANSPARENT);

        // The flags come wholly from cg2.j.f.a(d.f.b.c.h.a.l0.r4), replacing the 0 passed to the
        // constructor.
        params.flags = cg2.j.f.a(d.f.b.c.h.a.l0.r4).intValue();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // START | TOP makes the x and y offsets count from the top-left corner, or the top-right
        // in right-to-left layouts.
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

    /**
     * Runs asynchronously; the id is how the result gets matched with the callback that
     * loadCachedBitmap registers.
     */
    public static void startBitmapFetch(String url, long id) {
        BitmapFetchTask task = new BitmapFetchTask(id);
        task.execute(url);
    }

    /**
     * Null-tolerant equality: two nulls are equal, and a null against a non-null is not.
     */
    public static boolean objectsEqual(@NullableDecl Object a, @NullableDecl Object b) {
        return a == b || a != null && a.equals(b);
    }

    /**
     * Same logic as objectsEqual.
     */
    public static boolean safeEquals(@NullableDecl Object a, @NullableDecl Object b) {
        return a == b || a != null && a.equals(b);
    }

    /**
     * Turns an activity result into a bitmap upright per its EXIF orientation: request 2 reads the
     * returned content Uri, request 3 reads the file at tempPhotoPath, and any other request, or a
     * result other than -1, gives null.
     */
    public static Bitmap loadPickedImage(Context ctx, int req, int res, Intent data) {
        Bitmap rawPick = null;
        switch (req) {
            case 2:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // -1 is the value of Activity.RESULT_OK.
                    if (res == -1) {
                        if (selectedImage != null) {
                            try {
                                rawPick = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), selectedImage);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                rawPick = null;
                            }
                            // The file path is queried separately because ExifInterface here needs
                            // a path; when no path comes back, the bitmap is returned without
                            // rotation.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = ctx.getContentResolver().query(
                                    selectedImage, filePathColumn, null, null, null);
                            String picturePath = null;
                            if (cursor != null) {
                                try {
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                        if (columnIndex >= 0)
                                            picturePath = cursor.getString(columnIndex);
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }
                            // Rotation needs both a path and a decoded bitmap; a failed
                            // ExifInterface leaves the orientation as normal.
                            if (picturePath != null && rawPick != null) {
                                ExifInterface exif = null;
                                try {
                                    File file = new File(picturePath);
                                    exif = new ExifInterface(file.getAbsolutePath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                int orientation = ExifInterface.ORIENTATION_NORMAL;

                                if (exif != null) {
                                    orientation = exif.getAttributeInt(
                                            ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_NORMAL);
                                }

                                // Only the three pure rotations are handled; flipped or transposed
                                // orientations pass through unchanged.
                                switch (orientation) {
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        rawPick = rotateBitmap(rawPick, 90);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        rawPick = rotateBitmap(rawPick, 180);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        rawPick = rotateBitmap(rawPick, 270);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                break;

            // A null tempPhotoPath returns null at once, before any decoding.
            case 3:
                if (res == -1) {
                    if (tempPhotoPath == null)
                        return null;
                    // Forces ARGB_8888 so that the decode and any rotation keep full colour and
                    // alpha.
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    rawPick = BitmapFactory.decodeFile(tempPhotoPath, bmOptions);

                    try {
                        int orientation = new ExifInterface(tempPhotoPath).getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);

                        if (rawPick != null) switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rawPick = rotateBitmap(rawPick, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rawPick = rotateBitmap(rawPick, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rawPick = rotateBitmap(rawPick, 270);
                                break;
                            default:
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The path is cleared after a successful result, so a repeated result for the
                    // same request finds nothing and returns null.
                    tempPhotoPath = null;
                }
                break;
            default:
                break;
        }
        return rawPick;
    }

    /**
     * Replaces the placeholder and the task-tracking collections each time it is called; tasks
     * already running are then no longer found by loadBitmapInto.
     */
    public static void initBitmaps(Context context) {
        placeholderBitmap = toCircle(BitmapFactory.decodeResource(context.getResources(), R.drawable.crop_test));
        viewTaskIds = new HashMap<View, Integer>();
        runningTasks = new ArrayList<BitmapLoadTask>();
    }

    /**
     * Decodes a file from the app's private files directory, and returns null when the file is
     * missing or any exception occurs.
     */
    public static Bitmap loadInternalBitmap(Context context, String fileName) {
        FileInputStream inputStream = null;
        Bitmap boundBitmap = null;
        try {
            inputStream = context.openFileInput(fileName);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            boundBitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions);
        } catch (Exception ex) {
            boundBitmap = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return boundBitmap;
    }

    /**
     * Rotates about the origin with filtering; createBitmap moves the result so its bounds fit, so
     * a 90° turn of 300x200 gives 200x300. Only 90, 180 and 270 are passed from this file.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The source is recycled, so callers must drop every reference to it and use only the
        // returned bitmap.
        source.recycle();
        return rotated;
    }

    /**
     * Center-crops to the shorter side and masks the crop to a circle; a 300x200 input gives a
     * 200x200 output taken from source columns 50 to 250.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        final int dia;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            dia = bitmap.getHeight();
        } else {
            dia = bitmap.getWidth();
        }
        Bitmap output = Bitmap.createBitmap(dia, dia, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xFFFFFFFF);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(dia / 2f, dia / 2f, dia / 2f, paint);

        // src picks the centered square from the longer dimension, and rect maps it onto the whole
        // output.
        final Rect rect = new Rect(0, 0, dia, dia);

        Rect src = new Rect();
        final int bw = bitmap.getWidth();
        final int bh = bitmap.getHeight();

        if (bw >= bh) {
            src.left = (bw - bh) / 2;
            src.top = 0;
            src.right = src.left+bh;
            src.bottom = bh;
        } else {
            src.left = 0;
            src.top = (bh - bw) / 2;
            src.right = bw;
            src.bottom = src.top+bw;
        }

        // SRC_IN keeps bitmap pixels only where the white circle was already drawn, leaving the
        // corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, rect, paint);

        return output;
    }

    /**
     * Writes JPEG at quality 100 to the app's private files directory, replacing any file of the
     * same name; errors are printed, not thrown.
     */
    public static void saveBitmapJpeg(Context context, Bitmap bitmap, String fileName) {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whatever is passed in is stored as its circular crop, which is the form the loaders hand
     * out.
     */
    public static void setDefaultAvatar(Bitmap bitmap) {
        defaultAvatar = toCircle(bitmap);
    }

    /**
     * Draws the view as it is laid out now; a view that has not been measured has width or height
     * 0, and Bitmap.createBitmap throws for that.
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("[view] can't be null");
        }

        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Writes the bitmap through DisplayHelper under "cover_img" and keeps it in coverBitmap for
     * callers in memory.
     */
    public static void saveCover(Context context, Bitmap bitmap) {
        DisplayHelper.saveBitmap(context, bitmap, "cover_img", true);
        coverBitmap = bitmap;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100; Base64.DEFAULT wraps the output with line breaks.
     */
    public  static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte [] byteArray = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Converts raw screen coordinates into view-local ones: a touch at (300, 500) on a view whose
     * screen origin is (100, 400) gives (200, 100).
     */
    public static Point getTouchPointInView(MotionEvent e, View touchedView) {
        int[] viewCoords = getScreenLocation(touchedView);
        int touchX = (int)e.getRawX() - viewCoords[0];
        int touchY = (int)e.getRawY() - viewCoords[1];
        return new Point(touchX, touchY);
    }

    /**
     * Returns a new bitmap scaled by scaling and blurred with radius 15 through RenderScript; a
     * scaling of 0 or less is treated as 1, and the input bitmap is left unchanged.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float scaling) {
        if (bitmap == null) throw new IllegalArgumentException("Bitmap [b] can't be null");
        if (scaling <= 0) {
            scaling = 1;
        }

        int w = Math.round(bitmap.getWidth() * scaling);
        int h = Math.round(bitmap.getHeight() * scaling);

        // The copy is mutable ARGB_8888, which matches the U8_4 element used by the blur script.
        Bitmap blurInput = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        blurInput = Bitmap.createScaledBitmap(blurInput, w, h, false);

        // The output bitmap is created from the scaled input, so it has the same size and
        // configuration as the input allocation.
        Bitmap blurredBitmap = Bitmap.createBitmap( blurInput );
        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation blurInputAllocation = Allocation.createFromBitmap(rs, blurInput);
        Allocation blurredAllocation = Allocation.createFromBitmap(rs, blurredBitmap);

        blurScript.setRadius(15f);
        blurScript.setInput(blurInputAllocation);
        blurScript.forEach(blurredAllocation);

        blurredAllocation.copyTo(blurredBitmap);

        // The allocations, the script and the RenderScript context are destroyed after every call,
        // so no native blur state carries over between calls.
        blurInputAllocation.destroy();
        blurredAllocation.destroy();
        blurScript.destroy();
        rs.destroy();

        return blurredBitmap;
    }

    /**
     * Returns a provider that is already an o3 or a zzfp unchanged; any other provider is wrapped,
     * in zzfp when it implements Serializable and in o3 otherwise.
     */
    public static <T> n3<T> toSerializable(n3<T> provider) {
        return (!(provider instanceof o3) && !(provider instanceof zzfp)) ? provider instanceof Serializable ? new zzfp<T>(provider) : new o3<T>(provider) : provider;
    }

    /**
     * Blurs the bitmap through blurBitmap and lays a flat colour over it, so the colour's alpha
     * decides how much of the blur shows through; a null context throws before any work is done.
     */
    public static Bitmap tintBitmap(Context ctx, Bitmap bitmap, int color, float scaling) {
        if (ctx == null) throw new IllegalArgumentException("Context [ctx] can't be null");
        if (scaling <= 0) {
            scaling = 1;
        }

        Bitmap blurred = blurBitmap(ctx, bitmap, scaling);

        int w = (int)(bitmap.getWidth() * scaling);
        int h = (int)(bitmap.getHeight() * scaling);

        Bitmap overlayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);
        canvas.drawBitmap(blurred, 0, 0, new Paint());
        // drawColor composites with SRC_OVER, so a fully opaque colour hides the blur completely.
        canvas.drawColor(color);
        return overlayBitmap;
    }

    /**
     * Builds its message only on failure, using lenient "%s" substitution of the single argument.
     */
    @NonNullDecl public static <T> T checkNotNullFormatted(@NonNullDecl T reference, @NullableDecl String errorMessageTemplate, @NullableDecl Object errorMessageArg) {
        if(reference == null) {
            throw new NullPointerException(lenientFormatMessage(errorMessageTemplate, new Object[]{errorMessageArg}));
        } else {
            return reference;
        }
    }

    /**
     * Throws an IllegalArgumentException with no message when the expression is false.
     */
    public static void checkArgument(boolean expression) {
        if(!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * A null message becomes the text "null" through String.valueOf.
     */
    public static void checkArgumentWithMessage(boolean expression, Object errorMessage) {
        if(!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * The end point gives x and y and the start point gives start_x and start_y, all in dp; a JSON
     * failure returns null.
     */
    public static JSONObject buildClickJson(Context ctx, Point startPoint, Point endPoint) {
        JSONObject clickJson = new JSONObject();
        try {
            clickJson.put("x", toDp(ctx, endPoint.x));
            clickJson.put("y", toDp(ctx, endPoint.y));
            clickJson.put("start_x", toDp(ctx, startPoint.x));
            clickJson.put("start_y", toDp(ctx, startPoint.y));
        } catch (JSONException e) {
            d.f.b.c.d.i.I2("Error occurred while putting signals into JSON object.", e);
            clickJson = null;
        }
        return clickJson;
    }

    /**
     * Uses String.format, so the template follows Formatter syntax; extra arguments are ignored,
     * and a specifier with no argument throws instead of reporting the failed check.
     */
    public static void checkArgumentFormat(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        if(!expression) {
            throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }

    /**
     * Gives the rect's size and top-left corner in dp; width and height are right minus left and
     * bottom minus top.
     */
    public static JSONObject buildRectJson(Context context, Rect rect) throws JSONException {
        JSONObject rectJson = new JSONObject();
        rectJson.put("width", toDp(context, rect.right - rect.left));
        rectJson.put("height", toDp(context, rect.bottom - rect.top));
        rectJson.put("x", toDp(context, rect.left));
        rectJson.put("y", toDp(context, rect.top));
        rectJson.put("relative_to", "self");
        return rectJson;
    }

    /**
     * Throws IllegalArgumentException carrying String.valueOf of the message.
     */
    public static void checkStateWithMessage(boolean expression, @NullableDecl Object errorMessage) {
        if(!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Throws unless the calling thread's looper is the handler's looper, and names both threads in
     * the message.
     */
    public static void checkThread(Handler handler) {
        Looper myLooper = Looper.myLooper();
        Looper handlerLooper = handler.getLooper();
        if (myLooper != handlerLooper) {
            String myLooperName = myLooper != null
              ? myLooper.getThread().getName() : "null current looper";
            String handlerLooperName = handler.getLooper().getThread().getName();
            // 36 is the length of the fixed text: 18 for "Must be called on ", 17 for " thread,
            // but got " and 1 for ".".
            String errorMsg =
              new StringBuilder(36 + myLooperName.length() + handlerLooperName.length())
                .append("Must be called on ")
                .append(handlerLooperName)
                .append(" thread, but got ")
                .append(myLooperName)
                .append(".")
                .toString();
            throw new IllegalStateException(errorMsg);
        }
    }

    /**
     * Builds one JSON entry per instrumented view that is still referenced, keyed like the map,
     * with the frame measured from the ad view's screen origin; a null map or ad view gives an
     * empty object.
     */
    public static JSONObject buildAssetsJson(Context ctx, Map<String, WeakReference<View>> instrumentedViewsMap,
                                             Map<String, WeakReference<View>> clickableViewsMap, View adView) {
        JSONObject assetsJson = new JSONObject();
        if (instrumentedViewsMap == null || adView == null) return assetsJson;

        int[] adViewLocation = MediaHelper.getScreenLocation(adView);
        // Views that have been collected are skipped, so the result can hold fewer entries than
        // the map.
        for (Map.Entry<String, WeakReference<View>> entry : instrumentedViewsMap.entrySet()) {
            View view = entry.getValue().get();
            if (view == null) continue;
            int[] assetViewLocation = MediaHelper.getScreenLocation(view);
            JSONObject assetJson = new JSONObject();
            JSONObject frameJson = new JSONObject();
            try {
                frameJson.put("width", toDp(ctx, view.getMeasuredWidth()));
                frameJson.put("height", toDp(ctx, view.getMeasuredHeight()));
                // An ad view at screen (0, 100) and an asset at (20, 160) give x 20 and y 60 px
                // before dp conversion.
                frameJson.put("x", toDp(ctx, assetViewLocation[0] - adViewLocation[0]));
                frameJson.put("y", toDp(ctx, assetViewLocation[1] - adViewLocation[1]));
                frameJson.put("relative_to", "ad_view");
                assetJson.put("frame", frameJson);

                Rect viewVisibleRect = new Rect();
                JSONObject visibleBoundsJson = null;
                // getLocalVisibleRect reports in the view's own coordinates; when nothing is
                // visible, a zero-sized box at the asset's offset within the ad view is used.
                if (view.getLocalVisibleRect(viewVisibleRect)) {
                    visibleBoundsJson = buildRectJson(ctx, viewVisibleRect);
                } else {
                    visibleBoundsJson = new JSONObject();
                    visibleBoundsJson.put("width", 0);
                    visibleBoundsJson.put("height", 0);
                    visibleBoundsJson.put("x", toDp(ctx, assetViewLocation[0] - adViewLocation[0]));
                    visibleBoundsJson.put("y", toDp(ctx, assetViewLocation[1] - adViewLocation[1]));
                    visibleBoundsJson.put("relative_to", "ad_view");
                }
                assetJson.put("visible_bounds", visibleBoundsJson);

                // Text views also report their colour as a packed int, their text size in pixels
                // and their current text.
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    assetJson.put("text_color", textView.getCurrentTextColor());
                    assetJson.put("font_size", textView.getTextSize());
                    assetJson.put("text", textView.getText());
                }

                // A view counts as clickable only when it is registered under the same key and
                // also reports isClickable.
                boolean isViewRegisteredAsClickable = clickableViewsMap != null
                        && clickableViewsMap.containsKey(entry.getKey())
                        && view.isClickable();
                assetJson.put("is_clickable", isViewRegisteredAsClickable);

                assetsJson.put(entry.getKey(), assetJson);
            } catch (JSONException e) {
                d.f.b.c.d.i.b3("Unable to get asset views information");
            }
        }
        return assetsJson;
    }

    /**
     * Same looper test as checkThread, but with the caller's fixed message.
     */
    public static void checkThreadWithMessage(Handler handler, String errorMessage) {
        Looper looper = Looper.myLooper();
        if (looper != handler.getLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Wraps the point pair from buildClickJson with the asset id; if that part is null, org.json's
     * put removes the key, so click_point is left out.
     */
    public static JSONObject buildClickSignals(String assetViewId, Context context, Point downPoint, Point upPoint) {
        JSONObject clickSignals = null;
        try {
            clickSignals = new JSONObject();
            // downPoint feeds start_x and start_y, and upPoint feeds x and y.
            clickSignals.put("click_point", buildClickJson(context, downPoint, upPoint));
            clickSignals.put("asset_id", assetViewId);
        } catch (Exception e) {
            d.f.b.c.d.i.I2("Error occurred while grabbing click signals.", e);
        }
        return clickSignals;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one throws.
     */
    public static String checkNotEmpty(String string) {
        if(TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Given String is empty or null");
        } else {
            return string;
        }
    }

    public static String checkNotEmptyWithMessage(String string, Object errorMessage) {
        if(TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        } else {
            return string;
        }
    }

    /**
     * Throws NullPointerException with the fixed text "null reference"; otherwise returns its
     * argument, so the check can wrap an expression inline.
     */
    @EnsuresNonNull("#1")
    public static <T> T checkNotNull(T reference) {
        if(reference == null) {
            throw new NullPointerException("null reference");
        } else {
            return reference;
        }
    }

    /**
     * The message is converted only on failure, through String.valueOf.
     */
    @EnsuresNonNull("#1")
    public static <T> T checkNotNullMessage(T reference, Object errorMessage) {
        if(reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        } else {
            return reference;
        }
    }

    /**
     * Builds the text for a bad start, end or index: desc "start index" with -1 gives "start index
     * (-1) must not be negative", and a negative size throws instead of returning text.
     */
    public static String badPositionMessage(int index, int size, @NullableDecl String desc) {
        if(index < 0) {
            return lenientFormatMessage("%s (%s) must not be negative", new Object[]{desc, Integer.valueOf(index)});
        } else if(size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        } else {
            return lenientFormatMessage("%s (%s) must not be greater than size (%s)", new Object[]{desc, Integer.valueOf(index), Integer.valueOf(size)});
        }
    }

    /**
     * Same behaviour as checkNotNullMessage.
     */
    @NonNullDecl
    public static <T> T requireNonNull(@NonNullDecl T reference, @NullableDecl Object errorMessage) {
        if(reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        } else {
            return reference;
        }
    }

    /**
     * Throws an IllegalStateException with no message when the expression is false.
     */
    public static void checkState(boolean expression) {
        if(!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * A null message becomes the text "null" in the IllegalStateException.
     */
    public static void checkStateWithValue(boolean expression, Object errorMessage) {
        if(!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Splits text into words: runs of letters, digits and combining marks form one word, each
     * CJK-block letter becomes a word by itself, and every other character separates words. With
     * byNonLetterPunctuation true, an apostrophe joins a word, so "don't 日本" gives don't, 日, 本;
     * with false it gives don, t, 日, 本. Null text gives null.
     */
    public static String[] splitWords(String text, boolean byNonLetterPunctuation) {
        if (text == null) {
            return null;
        }
        ArrayList<String> words = new ArrayList<String>();
        char[] rex = text.toCharArray();
        int end = text.length();
        int wordBegin = 0;
        boolean wasWord = false;
        int i = 0;
        while (i < end) {
            // Code points are read so that surrogate pairs count as one character, and i then
            // advances by their char count.
            int bps = Character.codePointAt(rex, i);
            int s = Character.charCount(bps);
            boolean isCjk = false;
            // A letter counts as CJK when it lies in one of the listed Unicode blocks or in one of
            // the two extra code point ranges.
            if (Character.isLetter(bps)) {
                Character.UnicodeBlock currentBlock = Character.UnicodeBlock.of(bps);
                isCjk = (currentBlock == Character.UnicodeBlock.BOPOMOFO
                        || currentBlock == Character.UnicodeBlock.BOPOMOFO_EXTENDED
                        || currentBlock == Character.UnicodeBlock.CJK_COMPATIBILITY
                        || currentBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                        || currentBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                        || currentBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                        || currentBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                        || currentBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                        || currentBlock == Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS
                        || currentBlock == Character.UnicodeBlock.HANGUL_JAMO
                        || currentBlock == Character.UnicodeBlock.HANGUL_SYLLABLES
                        || currentBlock == Character.UnicodeBlock.HIRAGANA
                        || currentBlock == Character.UnicodeBlock.KATAKANA
                        || currentBlock == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS)
                        || (bps >= 65382 && bps <= 65437)
                        || (bps >= 65441 && bps <= 65500);
            }
            // Apostrophes go to the last branch only when the flag is set and the code point is a
            // single char equal to '\''; they then start or extend a word, so "'a" gives the
            // single word "'a".
            if (!isCjk) {
                if (Character.isLetterOrDigit(bps) || Character.getType(bps) == Character.NON_SPACING_MARK || Character.getType(bps) == Character.COMBINING_SPACING_MARK) {
                    if (!wasWord) {
                        wordBegin = i;
                    }
                    wasWord = true;
                } else if (!byNonLetterPunctuation || Character.charCount(bps) != 1 || Character.toChars(bps)[0] != '\'') {
                    if (wasWord) {
                        words.add(new String(rex, wordBegin, i - wordBegin));
                        wasWord = false;
                    }
                } else {
                    if (!wasWord) {
                        wordBegin = i;
                    }
                    wasWord = true;
                }
            } else {
                // Any open word is closed before the CJK character is added on its own.
                if (wasWord) {
                    words.add(new String(rex, wordBegin, i - wordBegin));
                    wasWord = false;
                }
                words.add(new String(rex, i, s));
            }
            i = i + s;
        }
        // A word still open at the end of the text is added here, so trailing words are not lost.
        if (wasWord) {
            words.add(new String(rex, wordBegin, i - wordBegin));
        }
        return words.toArray(new String[words.size()]);
    }

    /**
     * Uses String.format, with the same Formatter rules as checkArgumentFormat, but throws
     * IllegalStateException.
     */
    public static void checkStateFormat(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        if(!expression) {
            throw new IllegalStateException(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }

    /**
     * Accepts 0 <= start <= end <= size; for example (2, 1, 5) fails with "end index (1) must not
     * be less than start index (2)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if(start < 0 || end < start || end > size) {
            // The message checks start first, then end, and only when both lie within range
            // reports the order of the two.
            throw new IndexOutOfBoundsException(start >= 0 && start <= size?(end >= 0 && end <= size? lenientFormatMessage("end index (%s) must not be less than start index (%s)", new Object[]{Integer.valueOf(end), Integer.valueOf(start)}): badPositionMessage(end, size, "end index")):badPositionMessage(start, size, "start index"));
        }
    }

    /**
     * Sums the element hashes with null counted as 0, so the result ignores iteration order,
     * matches the Set.hashCode definition and wraps on overflow.
     */
    public static int hashSetCode(Set<?> set) {

        int hashCode = 0;
        for (Object e : set) {
            hashCode += e != null ? e.hashCode() : 0;
        }
        return hashCode;
    }

    /**
     * Returns a new ARGB_8888 copy of the same size with the colour removed; the source is left
     * unchanged.
     */
    public static Bitmap toGrayscale(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmOut);

        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 maps each pixel to its luminance-weighted gray.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(src, 0, 0, paint);

        return bmOut;
    }

    /**
     * Accepts 0 <= index < size and returns the index; index 5 with size 5 fails with "index (5)
     * must be less than size (5)", while a negative size throws IllegalArgumentException.
     */
    public static int checkElementIndex(int index, int size) {
        if(index < 0 || index >= size) {
            String errorMessage;
            if(index >= 0){
                if (size >= 0) {
                    errorMessage = lenientFormatMessage("%s (%s) must be less than size (%s)",
                      new Object[]{"index", Integer.valueOf(index), Integer.valueOf(size)});
                } else {
                    // 26 fits "negative size: " (15 characters) plus the longest int,
                    // "-2147483648" (11 characters).
                    final int minTextLength = 26;
                    StringBuilder builder = new StringBuilder(minTextLength);
                    errorMessage = builder.append("negative size: ")
                      .append(size).toString();
                    throw new IllegalArgumentException(errorMessage);
                }
            } else {
                errorMessage = lenientFormatMessage("%s (%s) must not be negative", new Object[]{"index", Integer.valueOf(index)});
            }
            throw new IndexOutOfBoundsException(errorMessage);
        } else {
            return index;
        }
    }

    /**
     * Returns the source itself at 100% or more; below that it returns a new gray copy with the
     * progress slice restored to colour and two hands drawn from the center. Progress under 1 is
     * drawn as 1.
     */
    public static Bitmap drawProgressRing(Bitmap source, float progress) {
        if (progress>=100f) //total progress
            return source;

        //progress below 1% is drawn as 1%
        if (progress < 1f) {
            progress = 1f;
        }

        int maxWidth = source.getHeight();
        int maxHeight = source.getHeight();
        float widthF = maxWidth;
        float heightF = maxHeight;
        float width = widthF - maxWidth*2*0.049f;
        float height = heightF - maxHeight*2*0.049f;

        // Android measures angles clockwise from 3 o'clock, so 270 starts the slice at 12 o'clock;
        // 25% gives a 90° sweep ending at 3 o'clock.
        float startAngle = 270f;
        float fraction = progress / 100.0f;
        float sweepAngle = 360.0f * fraction;

        // The whole source is drawn gray first, and the coloured slice is then drawn over it.
        Bitmap destination = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destination);

        //draw a grayscale copy of the source
        Paint grayPaint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);
        grayPaint.setColorFilter(f);
        canvas.drawBitmap(source, 0, 0, grayPaint);

        if (progress > 0) {
            //clip the source to a pie slice of the progress
            Bitmap clip = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas clipCanvas = new Canvas(clip);
            clipCanvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // useCenter true draws a filled pie slice over the whole bitmap rather than a thin
            // arc.
            clipCanvas.drawArc(new RectF(0, 0, widthF, heightF), startAngle, sweepAngle, true, paint);
            // SRC_IN keeps source pixels only inside the white slice.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            clipCanvas.drawBitmap(source, 0.0f, 0.0f, paint);

            //draw clipped bitmap over the grayscale one
            canvas.drawBitmap(clip, 0, 0, null);

            //draw clock arrow
            paint.setXfermode(null);
            paint.setStrokeWidth(Math.max(1f, maxWidth * 0.015f));
            paint.setStrokeCap(Paint.Cap.ROUND);
            // 450 minus the sweep equals 90 minus the sweep modulo 360, which turns the clockwise
            // screen angle into a counter-clockwise math angle; 25% gives 360°, with cos 1 and sin
            // 0.
            double sweepAngleD = 360f - (sweepAngle-90f);
            double sweepAngleRad = Math.toRadians(sweepAngleD);
            double cosSweepRad = Math.cos(sweepAngleRad);
            double sinSweepRad = Math.sin(sweepAngleRad);
            float xEndPoint = width / 2;
            float yEndPoint = maxHeight*0.049f;
            // The hand end lies on a circle inset by 4.9% on each side, and y uses 1 minus sin
            // because screen y grows downward; for a 200 px source at 25%, the inset is 9.8, the
            // end is (190.2, 100) and the center is (100, 100), so the hand points right.
            double xPoint = xEndPoint*(cosSweepRad + 1.0) + maxWidth*0.049f;
            double yPoint = (height / 2)*(1.0 - sinSweepRad) + maxHeight*0.049f;
            int centerX = maxWidth/2;
            int centerY = maxHeight/2;
            // The first hand always points straight up to the inset edge, marking where the slice
            // starts.
            canvas.drawLine(centerX, centerY, centerX, yEndPoint, paint);
            canvas.drawLine(centerX, centerY, (float)xPoint, (float)yPoint, paint);
        }


        return destination;
    }

    /**
     * Removes a file from the app's private files directory, and does nothing when the file is
     * absent.
     */
    public static void deleteFile(Context context, String photoName) {
        String path = context.getFilesDir().getAbsoluteFile().toString();

        File file = new File(path + File.separator + photoName);
        if (file.exists()) file.delete();
    }

    /**
     * Unlike checkElementIndex, index == size is allowed, since it names a position between
     * elements.
     */
    public static int checkPositionIndex(int index, int size) {
        if(index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPositionMessage(index, size, "index"));
        }
        return index;
    }

    /**
     * A null view gives {0, 0} instead of throwing, which the JSON builders rely on.
     */
    public static int[] getScreenLocation(View v) {
        int[] location = new int[2];
        if (v != null) {
            v.getLocationOnScreen(location);
        }
        return location;
    }

    /**
     * Blocking download that returns null on any failure; run on the main thread, Android throws
     * NetworkOnMainThreadException, which is caught here, so the result is null.
     */
    public static Bitmap downloadBitmapFromUrl(String url) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            URL u = new URL(url);
            is = u.openStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
