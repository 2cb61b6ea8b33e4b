/*
 * Keeps one shared navigator that follows the app's activities through lifecycle callbacks and
 * turns the counted start and stop events into foreground and background transitions. On the first
 * start it registers broadcast receivers, runs queued actions, refreshes day data, reconnects
 * sensors and sync, and requests a location fix; on the last stop it undoes most of that and
 * schedules a background sync. Flow states from onNotify and data-source changes are routed into
 * either the setup screen or the main screen, and both launches are held back until the splash
 * screen has shown for 800 ms. The remaining methods open secondary screens with custom or
 * shared-element animations, and several of them use flags to block a second launch while one is
 * in progress. All of them read currentActivity, so they depend on the lifecycle callbacks having
 * run first.
 */
package app.navigation

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Pair
import android.view.View
import androidx.core.content.FileProvider
import com.drabevik.treadmill.R
import com.drabevik.treadmill.screens.activities.BadgesScreenActivity
import com.drabevik.treadmill.screens.activities.ChatScreenActivity
import com.drabevik.treadmill.screens.activities.CropImageScreenActivity
import com.drabevik.treadmill.screens.activities.FindFriendsScreenActivity
import com.drabevik.treadmill.screens.activities.GalleryScreenActivity
import com.drabevik.treadmill.screens.activities.MutualFriendScreenActivity
import com.drabevik.treadmill.screens.activities.SetupScreenActivity
import com.drabevik.treadmill.screens.activities.SplashScreenActivity
import com.drabevik.treadmill.screens.activities.ViewBadgeScreenActivity
import com.drabevik.treadmill.screens.activities.ViewProfileScreenActivity
import com.drabevik.treadmill.screens.main.MainActivity
import com.drabevik.treadmill.widgets.WidgetService
import app.core.GoogleFitManager
import app.core.ListenerHolder
import app.imaging.util.MediaHelper
import app.listeners.ToggleListener
import app.calendar.model.CalendarDate
import app.model.workout.Tile
import app.purchase.FriendEventReceiver
import app.purchase.LocationTracker
import app.report.listeners.BaseToolbarActivity
import app.push.FirebaseTokenProvider
import app.service.SyncAlarmScheduler
import app.sync.LocationUpdateTask
import app.sync.SummaryCallback
import app.util.AppUtils
import common.ui.DeviceInfo
import app.display.DisplayHelper
import app.display.ScreenMetrics
import java.io.File
import java.io.IOException
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

class AppNavigator : Application.ActivityLifecycleCallbacks, ListenerHolder.Listener, LocationTracker.FixCallback {

    /**
     * Set by onActivityStarted and onActivityResumed. None of this class's methods clear it, so
     * once any activity has started it keeps pointing at the last activity seen.
     */
    @JvmField var currentActivity: Activity? = null
    /**
     * Rises on each start and falls on each stop. The move from 0 to 1 is treated as the app
     * coming to the foreground, and the move back to 0 as the app going to the background.
     */
    var startedActivityCount = 0
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, so the first
     * getInstance call has to run on a looper thread for the delayed launches posted here to be
     * delivered.
     */
    val handler = Handler()
    /**
     * True from the moment a setup screen is launched until launchMainAfterSplash runs. onNotify
     * and the sensor calls in the start and stop callbacks branch on it.
     */
    var setupActive = false
    /**
     * Set when a setup flow could not start yet. onActivityResumed retries it as flow 1, but only
     * when the resumed activity is the splash screen.
     */
    @JvmField var setupRequested = false
    @JvmField var startupFlowPending = false
    @JvmField var badgeTransitioning = false
    @JvmField var profileOpened = false
    @JvmField var galleryOpened = false
    var analyticsEnabled = false
    var receiverRegistered = false
    /**
     * A value of -1 means no state is waiting. Any other value is a state that onNotify received
     * while there was no activity, and it is replayed at the end of onActivityStarted.
     */
    var pendingFlowState: Byte = -1
    /**
     * Holds the one main-screen launch runnable, so repeated calls reuse it. Keeping it also lets
     * onActivityStopped remove a posted copy from the handler.
     */
    var delayedMainLaunch: Runnable? = null
    var locationTracker: LocationTracker? = null
    @JvmField var lastLocation: Location? = null
    /**
     * Allows only the first location fix in each foreground period to be handled. It is reset on
     * the last stop and by the LocationUpdateTask callback.
     */
    var locationRequested = false
    @JvmField var lastUpdateTime: Long = -1
    @JvmField var imageCache: DisplayHelper? = null
    @JvmField var tempPhotoPath: String? = null
    @JvmField var savedBitmap: Bitmap? = null
    /**
     * Nulled for good by onActivityDestroyed, which stops onActivityStarted from ever registering
     * it again.
     */
    var friendReceiver: FriendEventReceiver? = FriendEventReceiver()
    @JvmField var selectedIds: ArrayList<Long>? = null
    @JvmField val contexts = ArrayList<Context>()

    init {
        // pendingActions lives in the companion but is assigned here, so each new instance
        // replaces the list. runWhenActive and onActivityStarted need an instance to have been
        // built before they touch it.
        pendingActions = ArrayList()
    }

    companion object {
        private var instance: AppNavigator? = null
        lateinit var pendingActions: ArrayList<Runnable>

        @JvmStatic
        fun getInstance(): AppNavigator {
            if (instance == null) {
                instance = AppNavigator()
            }
            return instance!!
        }

        @JvmStatic
        fun extractBadgeIds(badges: List<Tile>): IntArray {
            val ids = IntArray(badges.size)
            for (index in badges.indices) {
                ids[index] = badges[index].achievementId
            }
            return ids
        }

        @JvmStatic
        fun takePhoto(activity: BaseToolbarActivity) {
            val picturesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            var file: File?
            try {
                file = File.createTempFile("temp_avatar", ".jpg", picturesDir)
            } catch (e: IOException) {
                e.printStackTrace()
                file = null
            }
            if (file == null) {
                return
            }
            val absolutePath = file.absolutePath
            synchronized(MediaHelper::class.java) {
                MediaHelper.tempPhotoPath = absolutePath
            }
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            if (intent.resolveActivity(activity.packageManager) != null) {
                // "output" is the key MediaStore reads for the capture destination. The
                // FileProvider authority must match the provider declared for this app, otherwise
                // getUriForFile throws.
                intent.putExtra("output", FileProvider.getUriForFile(activity, "com.drabevik.treadmill.fileprovider", file))
                activity.startActivityForResult(intent, 3)
            }
        }

        @SuppressLint("NewApi")
        @JvmStatic
        fun pickFromGallery(activity: BaseToolbarActivity) {
            if (DeviceInfo.getSdkVersion() < 23 || activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                activity.startActivityForResult(Intent("android.intent.action.PICK",
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2)
            } else {
                activity.requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 300)
            }
        }
    }

    /**
     * Runs the action on the UI thread right away while at least one activity is started.
     * Otherwise it queues the action, and onActivityStarted runs the queue on the next foreground
     * transition.
     */
    fun runWhenActive(action: Runnable) {
        if (startedActivityCount > 0 && currentActivity != null) {
            currentActivity!!.runOnUiThread(action)
        } else {
            pendingActions.add(action)
        }
    }

    fun enableAnalytics() {
        analyticsEnabled = true
    }

    /**
     * Logs only when three conditions all hold: the user has allowed analytics through
     * MediaHelper, enableAnalytics has been called, and the name is not empty. The event carries
     * both wall-clock time and elapsed realtime.
     */
    fun logEvent(name: String) {
        if (MediaHelper.isAnalyticsEnabledByUser(currentActivity) && analyticsEnabled && !name.isEmpty()) {
            val analytics = d.e.b.a.m()
            val currentTimeMillis = System.currentTimeMillis()
            val elapsedRealtime = SystemClock.elapsedRealtime()
            analytics.l(name, Collections.emptyMap<String, String>(), false, false, currentTimeMillis, elapsedRealtime)
        }
    }

    /**
     * Uses the same checks as logEvent, plus a non-empty parameter name, and sends a one-entry
     * parameter map to Flurry.
     */
    fun logEventWithParam(name: String, paramName: String, paramValue: String) {
        if (MediaHelper.isAnalyticsEnabledByUser(currentActivity) && analyticsEnabled && !name.isEmpty() && !paramName.isEmpty()) {
            val params = HashMap<String, String>()
            params[paramName] = paramValue
            com.flurry.android.FlurryAgent.logEvent(name, params)
        }
    }

    /**
     * The bitmap is kept in savedBitmap rather than in the intent, so only the source byte travels
     * as an extra.
     */
    fun openCropImage(activity: Context, source: Byte, bitmap: Bitmap) {
        savedBitmap = bitmap
        val intent = Intent(activity, CropImageScreenActivity::class.java)
        intent.putExtra("source", source)
        val options = ActivityOptions.makeCustomAnimation(activity, R.anim.activity_enter_slide, R.anim.activity_exit_slide)
        activity.startActivity(intent, options.toBundle())
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * Only the transition from zero started activities does the foreground work below; any later
     * start just raises the count. The stored flow state is replayed in both cases.
     */
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        if (startedActivityCount == 0) {
            startedActivityCount += 1
            // receiverRegistered keeps registration paired with the unregister in the stop and
            // destroy callbacks. unregisterReceiver throws for a receiver that is not registered.
            if (!receiverRegistered && friendReceiver != null) {
                receiverRegistered = true
                val context = activity.applicationContext
                val filter = IntentFilter()
                filter.addAction("new_friend")
                filter.addAction("new_chat_message")
                filter.addAction("new_chat_messages_saved")
                filter.addAction("friend_deleted_you")
                filter.addAction("friend_accepted_you")
                filter.addAction("friend_declined_you")
                filter.addAction("friend_canceled_request")
                context.registerReceiver(friendReceiver, filter)
            }
            // Drains actions that runWhenActive queued while the app had no started activity. They
            // are run on the UI thread in the order they were added, and then the list is cleared.
            val iterator = pendingActions.iterator()
            while (iterator.hasNext()) {
                val action = iterator.next()
                activity.runOnUiThread(action)
            }
            pendingActions.clear()
            val tintManager = MediaHelper.calendarSource
            if (tintManager != null) {
                val tintEntry = tintManager.current
                // A new day has started since the stored record
                if (tintEntry != null && !tintEntry.date.isSameDate(CalendarDate())) {
                    tintManager.refresh()
                    if (getInstance().currentActivity is MainActivity) {
                        val mainActivity = getInstance().currentActivity as MainActivity
                        // With rankingMode 1, only the open tab's adapter is refreshed: tab 4
                        // refreshes the dashboard's mode model, tab 5 refreshes the timeline
                        // pager, and any other tab is left alone.
                        if (MediaHelper.session.rankingMode == 1) {
                            val controller = mainActivity.screenController
                            val index = controller.currentTab
                            if (index != 4) {
                                if (index == 5) {
                                    controller.timelineScreen!!.tabPager.notifyDataSetChanged()
                                }
                            } else {
                                controller.dashboardScreen!!.modeModel.notifyDataSetChanged()
                            }
                        }
                    }
                    val blurHandler = MediaHelper.syncHandler
                    val orientationObserver = SummaryCallback(tintManager)
                    val syncHelper = app.sync.StepSyncHandler.Request(orientationObserver)
                    // Queues a step sync that starts at midnight today, so the new day's data is
                    // loaded after the calendar source has been refreshed.
                    syncHelper.timestamp = AppUtils.getStartOfToday().timeInMillis
                    MediaHelper.listenerHolder.queueSync(syncHelper)
                }
            }
            // Data source 0 drops the sensor client and its holder and sends the user into setup
            // flow 1. Otherwise, when a holder exists and setup is not running, Google Fit is
            // reconnected, and sensors are subscribed only if its state is 0 afterwards.
            if (MediaHelper.getDataSource(currentActivity) == 0) {
                MediaHelper.contextBase = null
                MediaHelper.listenerHolder = null
                startSetupFlow(1, -1)
            } else if (MediaHelper.listenerHolder != null && !setupActive) {
                val googleFitManager = MediaHelper.contextBase as GoogleFitManager
                googleFitManager.connect()
                if (googleFitManager.state == 0.toByte()) {
                    googleFitManager.subscribeSensors()
                }
            }
            val serverSync = MediaHelper.serverSync
            if (serverSync != null) {
                val context = activity.applicationContext
                val deviceProvider = serverSync.deviceIdProvider
                if (deviceProvider != null) {
                    val firebaseProvider = deviceProvider as FirebaseTokenProvider
                    val receiver = firebaseProvider.tokenReceiver
                    // The registered flag keeps the token receiver from being registered twice.
                    // The stop and destroy callbacks clear the flag when they unregister it.
                    if (receiver != null && !firebaseProvider.registered) {
                        val filter = IntentFilter()
                        filter.addAction("new_token")
                        context.registerReceiver(receiver, filter)
                        firebaseProvider.registered = true
                    }
                    // With no user token in the session, a registration response saved in the
                    // "prefs" file is parsed and handed back to serverSync. If that JSON is
                    // malformed, the error is only printed.
                    if (MediaHelper.session.userToken == null) {
                        try {
                            val prefs = context.getSharedPreferences("prefs", 0)
                            val registrationJson = prefs.getString("com.drabevik.registration_response", null)
                            if (registrationJson != null) {
                                val response = JSONObject(registrationJson)
                                serverSync.handleRegistrationResponse(context, response)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            if (MediaHelper.serverSync.needsSync) {
                MediaHelper.serverSync.pullData(activity, null)
            }
            if (MediaHelper.session.userToken != null) {
                MediaHelper.serverSync.updateDevice(activity)
            }
            // Cancels the sync alarm that onActivityStopped scheduled, because the app is in the
            // foreground again.
            val scheduler = SyncAlarmScheduler.getInstance(activity)
            if (scheduler.alarmIntent != null) {
                val alarmManager = scheduler.context.getSystemService("alarm") as AlarmManager
                alarmManager.cancel(scheduler.alarmIntent!!)
            }
            startLocationTracking()
        } else {
            startedActivityCount += 1
        }
        // Replays a flow state that onNotify stored while there was no activity, then resets the
        // slot to -1.
        if (pendingFlowState != (-1).toByte()) {
            onNotify(pendingFlowState)
            pendingFlowState = -1
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        // Retries a setup flow that was requested before an activity was available. Only a resumed
        // splash screen triggers the retry, and the retry always uses flow 1.
        if (setupRequested && activity is SplashScreenActivity) {
            startSetupFlow(1, -1)
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * Once the count drops back to zero, the foreground setup is reversed and a background sync is
     * scheduled through SyncAlarmScheduler.
     */
    override fun onActivityStopped(activity: Activity) {
        startedActivityCount -= 1
        if (startedActivityCount == 0) {
            SyncAlarmScheduler.getInstance(activity).scheduleSync(7200000)
            if (SyncAlarmScheduler.hasActiveWidgets(activity)) {
                val widgetIntent = Intent(activity, WidgetService::class.java)
                widgetIntent.action = "com.drabevik.treadmill.WIDGET_ACTION_UPDATE_ALL"
                // The widget refresh is sent with the must-sync extra set to false, so
                // WidgetService gets an update-all request that is not marked as needing a sync.
                widgetIntent.putExtra("com.drabevik.treadmill.WIDGET_MUST_SYNC", false)
                WidgetService.start(activity, widgetIntent)
            }
            // Removes a main-screen launch that was waiting for the splash delay, so it cannot
            // fire while the app is in the background.
            if (delayedMainLaunch != null) {
                handler.removeCallbacks(delayedMainLaunch!!)
                delayedMainLaunch = null
            }
            if (receiverRegistered && friendReceiver != null) {
                receiverRegistered = false
                activity.applicationContext.unregisterReceiver(friendReceiver!!)
            }
            if (MediaHelper.listenerHolder != null && !setupActive) {
                MediaHelper.contextBase.unsubscribeSensors()
            }
            val serverSync = MediaHelper.serverSync
            if (serverSync != null) {
                val context = activity.applicationContext
                val deviceProvider = serverSync.deviceIdProvider
                if (deviceProvider != null) {
                    val firebaseProvider = deviceProvider as FirebaseTokenProvider
                    val receiver = firebaseProvider.tokenReceiver
                    if (receiver != null && firebaseProvider.registered) {
                        context.unregisterReceiver(receiver)
                        firebaseProvider.registered = false
                    }
                }
            }
            if (locationTracker != null) {
                val tracker = locationTracker!!
                if (tracker.started) {
                    tracker.started = false
                    tracker.locationManager!!.removeUpdates(tracker)
                }
            }
            // Resetting this lets the first fix of the next foreground period post a location
            // update again.
            locationRequested = false
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Teardown happens only when no activity is started and none is being recreated for a
        // configuration change. Nulling friendReceiver and tokenReceiver keeps onActivityStarted
        // from registering them again.
        if (startedActivityCount == 0 && !activity.isChangingConfigurations) {
            if (receiverRegistered && friendReceiver != null) {
                receiverRegistered = false
                activity.applicationContext.unregisterReceiver(friendReceiver!!)
            }
            friendReceiver = null
            val serverSync = MediaHelper.serverSync
            if (serverSync != null) {
                val context = activity.applicationContext
                val firebaseProvider = serverSync.deviceIdProvider
                if (firebaseProvider != null) {
                    if (firebaseProvider.listener != null) {
                        firebaseProvider.listener = null
                    }
                    val receiver = firebaseProvider.tokenReceiver
                    if (receiver != null) {
                        if (firebaseProvider.registered) {
                            context.unregisterReceiver(receiver)
                            firebaseProvider.registered = false
                        }
                        firebaseProvider.tokenReceiver = null
                    }
                }
            }
            if (locationTracker != null) {
                val tracker = locationTracker!!
                if (tracker.started) {
                    tracker.started = false
                    tracker.locationManager!!.removeUpdates(tracker)
                }
                // Quits the tracker's looper thread and drops the tracker, so the next
                // startLocationTracking call builds a new one.
                tracker.locatorThread.quit()
                tracker.locationManager = null
                locationTracker = null
            }
        }
    }

    /**
     * With no current activity, the state is stored and replayed by onActivityStarted. State 0
     * requests a sync when not all states are ready, then either advances the setup screen or
     * leaves the splash screen for the main screen. States 1 and 2 advance setup when it is
     * active; otherwise they start flow 3 or 4 when startupFlowPending is set, and in every other
     * case they only set setupRequested.
     */
    override fun onNotify(state: Byte) {
        val activity = currentActivity
        if (activity == null) {
            pendingFlowState = state
            return
        }
        when (state) {
            0.toByte() -> {
                if (!MediaHelper.readyState.allStatesReady()) {
                    MediaHelper.requestSync(currentActivity)
                }
                if (setupActive) {
                    (currentActivity as SetupScreenActivity).advanceFlow()
                } else if (currentActivity is SplashScreenActivity) {
                    launchMainAfterSplash()
                }
            }
            1.toByte() -> {
                if (setupActive) {
                    (MediaHelper.contextBase as GoogleFitManager).checkPermissionsAndConnect()
                    return
                }
                if (startupFlowPending) {
                    startSetupFlow(3, -1)
                    return
                }
                setupRequested = true
            }
            2.toByte() -> {
                if (setupActive) {
                    (activity as SetupScreenActivity).advanceFlow()
                    return
                }
                if (startupFlowPending) {
                    startSetupFlow(4, -1)
                    return
                }
                setupRequested = true
            }
        }
    }

    /**
     * Chooses the cache size from the screen, and it stays 0 unless the screen size class is above
     * 2 and the device is not flagged as a Galaxy Tab. With density 160 and width plus height
     * above 1624 (for example 1280 + 800 = 2080) the size is 240. Otherwise density 213 gives 260,
     * 240 gives 320, 320 gives 480, and anything else gives 0; a density-160 screen of 1024 by
     * 600, summing to exactly 1624, falls into that last case.
     */
    fun initImageCache(context: Context) {
        var cacheSize = 0
        if (DeviceInfo.getSdkVersion() > 4) {
            if (ScreenMetrics.screenSize > 2) {
                // -1 means not yet checked. The flag is worked out once from a fixed list of model
                // names, and it can only be 1 below SDK 11.
                if (ScreenMetrics.galaxyTabFlag == -1) {
                    val device = Build.DEVICE
                    ScreenMetrics.galaxyTabFlag = if (DeviceInfo.getSdkVersion() < 11 && (Build.MODEL == "GALAXY_Tab" || Build.PRODUCT == "GALAXY_Tab" || device.contains("GT-P1000") || device.contains("GT-P1010") || device.contains("SHW-M180") || device == "SCH-I800" || device == "SPH-P100" || device == "SGH-I987" || device == "SC-01C" || device == "SGH-T849")) 1 else 0
                }
                if (ScreenMetrics.galaxyTabFlag != 1) {
                    cacheSize = if (ScreenMetrics.densityDpi != 160 || ScreenMetrics.screenWidth + ScreenMetrics.screenHeight <= 1624) {
                        val density = ScreenMetrics.densityDpi
                        if (density == 213) {
                            260
                        } else if (density == 240) {
                            320
                        } else if (density == 320) {
                            480
                        } else {
                            0
                        }
                    } else {
                        240
                    }
                }
            }
        }
        imageCache = DisplayHelper(context, cacheSize)
    }

    @Synchronized
    @SuppressLint("NewApi")
    fun startLocationTracking() {
        if (!(DeviceInfo.getSdkVersion() >= 23 && currentActivity!!.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) && locationTracker == null) {
            locationTracker = LocationTracker(currentActivity, this)
        }
        if (locationTracker != null) {
            locationTracker!!.requestFix()
        }
    }

    /**
     * Every fix is stored in lastLocation, but only the first one per foreground period goes
     * further. A value of -1000 in any of the three saved keys means no previous location. An
     * update is sent when there is no previous location or the new fix is more than 10000 m from
     * it; a move of 9 km is skipped and a move of 12 km is sent.
     */
    override fun handleLocation(location: Location?) {
        lastLocation = location
        if (!locationRequested) {
            locationRequested = true
            val prefs = currentActivity!!.getSharedPreferences("prefs", 0)
            var previousLocation: Location? = null
            val lat = prefs.getFloat("treadmill_location_lat", -1000.0f)
            val lng = prefs.getFloat("treadmill_location_lon", -1000.0f)
            val time = prefs.getLong("treadmill_location_time", -1000L)
            if (lat != -1000.0f && lng != -1000.0f && time != -1000L) {
                previousLocation = Location("treadmill")
                previousLocation.latitude = lat.toDouble()
                previousLocation.longitude = lng.toDouble()
                previousLocation.time = time
            }
            if (previousLocation == null || location!!.distanceTo(previousLocation) > 10000.0f) {
                MediaHelper.session.location = location
                val client = MediaHelper.serverSync
                val context = currentActivity
                val callback = object : ToggleListener {
                    override fun onToggle(enabled: Boolean) {
                        locationRequested = false
                    }
                }
                // friendsRefreshPending keeps a second LocationUpdateTask from starting while one
                // is already in flight. The task runs on its own thread, and its callback clears
                // locationRequested.
                if (location != null && !client.friendsRefreshPending) {
                    client.friendsRefreshPending = true
                    Thread(LocationUpdateTask(client, location, context, callback)).start()
                }
            }
        }
    }

    /**
     * The splash screen is kept up for at least 800 ms. For example, after 300 ms the launch is
     * posted 500 ms later, and after 900 ms it runs at once. With no activity, the method only
     * sets setupRequested so that a later splash resume can pick it up.
     */
    fun startSetupFlow(flowType: Int, source: Int) {
        val setupRunnable = object : Runnable {
            override fun run() {
                setupActive = true
                setupRequested = false
                val intent = Intent(currentActivity!!, SetupScreenActivity::class.java)
                // Only flow 2 carries a "source" extra, which onDataSourceSelected fills with the
                // data source.
                if (flowType == 2) {
                    intent.putExtra("source", source)
                }
                intent.putExtra("flow", flowType)
                val options = ActivityOptions.makeCustomAnimation(currentActivity!!, R.anim.activity_enter_fade, R.anim.activity_exit_fade)
                currentActivity!!.startActivity(intent, options.toBundle())
            }
        }
        if (currentActivity != null) {
            val activity = currentActivity!!
            if (activity is SplashScreenActivity && activity.getElapsedMillis() < 800L) {
                handler.postDelayed(setupRunnable, 800L - activity.getElapsedMillis())
                return
            }
            setupRunnable.run()
            return
        }
        setupRequested = true
    }

    /**
     * Builds the launch runnable once and clears it after it runs, so a call made while a launch
     * is already posted reuses the same runnable. The timing follows the same 800 ms splash
     * minimum as startSetupFlow.
     */
    fun launchMainAfterSplash() {
        if (delayedMainLaunch == null) {
            delayedMainLaunch = object : Runnable {
                override fun run() {
                    setupActive = false
                    var intent = Intent(currentActivity!!, MainActivity::class.java)
                    val activity = currentActivity
                    if (activity is SplashScreenActivity) {
                        val launchIntent = activity.getIntent()
                        if (launchIntent != null && launchIntent.action != null) {
                            val action = launchIntent.action
                            // A VIEW launch becomes a fresh intent that carries the internal
                            // action and the original data, without the original extras. The chat
                            // and mutual-friend actions instead copy every extra from the splash
                            // intent and keep their own action.
                            if (action == "android.intent.action.VIEW") {
                                intent = Intent(currentActivity!!, MainActivity::class.java)
                                intent.action = "com.drabevik.treadmill.screens.main.k_l_data"
                                intent.data = launchIntent.data
                            }
                            if (action == "com.drabevik.treadmill.launch_chat") {
                                intent.putExtras(launchIntent)
                                intent.action = "com.drabevik.treadmill.launch_chat"
                            }
                            if (action == "com.drabevik.treadmill.launch_mutual") {
                                intent.putExtras(launchIntent)
                                intent.action = "com.drabevik.treadmill.launch_mutual"
                            }
                        }
                    }
                    intent.addFlags(268468224)
                    currentActivity!!.startActivity(intent)
                    delayedMainLaunch = null
                }
            }
        }
        val runnable = delayedMainLaunch!!
        val activity = currentActivity
        if (activity is SplashScreenActivity && activity.getElapsedMillis() < 800L) {
            handler.postDelayed(runnable, 800L - activity.getElapsedMillis())
            return
        }
        runnable.run()
    }

    /**
     * Resets the main screen to tab 0 and removes every tab screen that has been created, so each
     * one is rebuilt on demand for the new source. History is then shown again, and setup flow 2
     * starts with the chosen source.
     */
    fun onDataSourceSelected(dataSource: Int) {
        val mainActivity = currentActivity
        if (mainActivity is MainActivity) {
            val tabs = mainActivity.screenController
            tabs.currentTab = 0
            val historyScreen = tabs.historyScreen
            if (historyScreen != null) {
                tabs.activity.rootLayout.removeView(historyScreen.container)
                tabs.historyScreen = null
            }
            val timelineScreen = tabs.timelineScreen
            if (timelineScreen != null) {
                tabs.activity.rootLayout.removeView(timelineScreen.container)
                tabs.timelineScreen = null
            }
            val dashboardScreen = tabs.dashboardScreen
            if (dashboardScreen != null) {
                tabs.activity.rootLayout.removeView(dashboardScreen.container)
                tabs.dashboardScreen = null
            }
            val profileScreen = tabs.profileScreen
            if (profileScreen != null) {
                tabs.activity.rootLayout.removeView(profileScreen.container)
                tabs.profileScreen = null
            }
            val settingsScreen = tabs.settingsScreen
            if (settingsScreen != null) {
                tabs.activity.rootLayout.removeView(settingsScreen.container)
                tabs.settingsScreen = null
            }
            mainActivity.screenController.showHistory()
        }
        startSetupFlow(2, dataSource)
    }

    /**
     * None of this class's methods clear profileOpened, so while it stays true every call returns
     * without opening a profile.
     */
    fun openProfile(activity: Context, did: Long) {
        if (profileOpened) {
            return
        }
        profileOpened = true
        val intent = Intent(activity, ViewProfileScreenActivity::class.java)
        intent.putExtra("did", did)
        val options = ActivityOptions.makeCustomAnimation(activity, R.anim.activity_enter_slide, R.anim.activity_exit_slide)
        activity.startActivity(intent, options.toBundle())
    }

    /**
     * Unlike the profile and gallery launchers, this method has no guard flag, so repeated calls
     * open repeated chat screens.
     */
    fun openChat(activity: Context, did: Long, fromNotification: Boolean) {
        val intent = Intent(activity, ChatScreenActivity::class.java)
        intent.putExtra("did", did)
        intent.putExtra("open_from_notification", fromNotification)
        val options = ActivityOptions.makeCustomAnimation(activity, R.anim.activity_enter_slide, R.anim.activity_exit_slide)
        activity.startActivity(intent, options.toBundle())
    }

    @JvmOverloads fun openMutualFriend(activity: Context, did: Long, bitmap: Bitmap, currentUser: String?, albumCount: Int,
                         pending: Boolean, haveToUpdate: Boolean, nfr: Boolean = false) {
        val bmpKey = "inter_activity_bitmap"
        DisplayHelper.saveBitmap(activity, bitmap, bmpKey, false)
        val intent = Intent(activity, MutualFriendScreenActivity::class.java)
        intent.putExtra("did", did)
        intent.putExtra("cu", currentUser)
        intent.putExtra("al", albumCount)
        intent.putExtra("pending", pending)
        intent.putExtra("haveToUpdate", haveToUpdate)
        intent.putExtra("nfr", nfr)
        val options = ActivityOptions.makeCustomAnimation(activity, R.anim.activity_enter_slide, R.anim.activity_exit_slide)
        activity.startActivity(intent, options.toBundle())
    }

    fun openGallery(activity: Context, bitmap: Bitmap) {
        if (galleryOpened) {
            return
        }
        galleryOpened = true
        // Uses its own key, separate from the one used by the mutual-friend and badge screens.
        val bmpKey = "inter_activity_bitmap_2"
        DisplayHelper.saveBitmap(activity, bitmap, bmpKey, false)
        val intent = Intent(activity, GalleryScreenActivity::class.java)
        intent.putExtra("mutual_friend", true)
        val options = ActivityOptions.makeCustomAnimation(activity, R.anim.activity_enter_slide, R.anim.activity_exit_slide)
        activity.startActivity(intent, options.toBundle())
    }

    /**
     * Shared-element transitions need SDK 21. The transition name is sent as "se" so the target
     * can give its view the same name. Older devices fall back to openProfile, which checks the
     * same profileOpened guard.
     */
    fun openProfileWithTransition(activity: Activity, did: Long, sharedView: View) {
        if (DeviceInfo.getSdkVersion() >= 21) {
            if (profileOpened) {
                return
            }
            profileOpened = true
            val intent = Intent(activity, ViewProfileScreenActivity::class.java)
            intent.putExtra("did", did)
            intent.putExtra("se", sharedView.transitionName)
            val options = ActivityOptions.makeSceneTransitionAnimation(activity, sharedView, sharedView.transitionName)
            activity.startActivity(intent, options.toBundle())
            return
        }
        openProfile(activity, did)
    }

    fun openBadges(activity: Context, startTab: Int) {
        val intent = Intent(activity, BadgesScreenActivity::class.java)
        intent.putExtra("starting_type", startTab)
        val options = ActivityOptions.makeCustomAnimation(activity, R.anim.activity_enter_slide, R.anim.activity_exit_slide)
        activity.startActivity(intent, options.toBundle())
    }

    /**
     * The screen behind is captured, tinted, and saved under "inter_activity_bitmap" for the badge
     * screen. If capture or tinting returns null, nothing is saved and the launch still goes
     * ahead. badgeTransitioning stays set after the launch.
     */
    fun openBadgeDetail(activity: Context, badges: List<Tile>, index: Int) {
        if (badgeTransitioning) {
            return
        }
        badgeTransitioning = true
        val screenshot = MediaHelper.captureView((activity as BaseToolbarActivity).rootLayout)
        if (screenshot != null) {
            val tinted = MediaHelper.tintBitmap(activity, screenshot, Int.MIN_VALUE, 0.25f)
            if (tinted != null) {
                DisplayHelper.saveBitmap(activity, tinted, "inter_activity_bitmap", false)
            }
        }
        val ids = extractBadgeIds(badges)
        val intent = Intent(activity, ViewBadgeScreenActivity::class.java)
        intent.putExtra("target_index", index)
        intent.putExtra("ids", ids)
        val options = ActivityOptions.makeCustomAnimation(activity, R.anim.activity_enter_slide, R.anim.activity_exit_slide)
        activity.startActivity(intent, options.toBundle())
    }

    fun openBadgeDetailWithTransition(activity: Activity, badges: List<Tile>, index: Int, sharedView: View) {
        if (badgeTransitioning) {
            return
        }
        badgeTransitioning = true
        val screenshot = MediaHelper.captureView((activity as BaseToolbarActivity).rootLayout)
        if (screenshot != null) {
            val tinted = MediaHelper.tintBitmap(activity, screenshot, Int.MIN_VALUE, 0.25f)
            if (tinted != null) {
                DisplayHelper.saveBitmap(activity, tinted, "inter_activity_bitmap", false)
            }
        }
        val ids = extractBadgeIds(badges)
        // Below SDK 21 the flag is cleared first, because openBadgeDetail would otherwise see it
        // set and return; on that path the screenshot is captured and saved a second time.
        if (DeviceInfo.getSdkVersion() >= 21) {
            val intent = Intent(activity, ViewBadgeScreenActivity::class.java)
            intent.putExtra("target_index", index)
            intent.putExtra("ids", ids)
            val options = ActivityOptions.makeSceneTransitionAnimation(activity, Pair.create(sharedView, sharedView.transitionName))
            activity.startActivity(intent, options.toBundle())
        } else {
            badgeTransitioning = false
            openBadgeDetail(activity, badges, index)
        }
    }

    /**
     * Opens the friend search screen with the slide animation; there is no guard flag, so repeated
     * calls stack screens.
     */
    fun openFindFriends(context: Context) {
        val intent = Intent(context, FindFriendsScreenActivity::class.java)
        val options = ActivityOptions.makeCustomAnimation(context, R.anim.activity_enter_slide, R.anim.activity_exit_slide)
        context.startActivity(intent, options.toBundle())
    }
}
