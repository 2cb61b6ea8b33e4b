/*
 * Sets up process-wide state when the application starts: the default avatar, database, media
 * helper, screen metrics, image cache and activity lifecycle tracking through AppNavigator. It
 * starts Flurry analytics only when the launch count and consent checks allow it. As Flurry's
 * listener, it turns analytics on in the navigator at each session start if the user has enabled
 * it.
 */
package com.drabevik.treadmill;

import android.app.Application;
import android.graphics.BitmapFactory;

import app.display.ScreenMetrics;
import app.treadmill.db.DatabaseManager;
import app.navigation.AppNavigator;
import app.imaging.util.MediaHelper;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

public class App extends Application implements FlurryAgentListener {
    @Override
    public void onSessionStarted() {
        if (MediaHelper.isAnalyticsEnabledByUser(this)) AppNavigator.getInstance().enableAnalytics();
    }

    public final void initTracker() {
        FlurryAgent.Builder builder = new FlurryAgent.Builder();
        builder.withLogEnabled(true);
        builder.withCaptureUncaughtExceptions(true);
        builder.withListener(this);
        builder.build(this, "YOUR_API_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MediaHelper.setDefaultAvatar(BitmapFactory.decodeResource(this.getResources(), R.drawable.default_avatar));
        DatabaseManager.getInstance().init(this);
        MediaHelper.initialize(this, MediaHelper.getDataSource(this), (byte) 1);
        MediaHelper.submitStartupTasks(this);
        ScreenMetrics.init(this);
        AppNavigator.getInstance().initImageCache(this);
        registerActivityLifecycleCallbacks(AppNavigator.getInstance());
        MediaHelper.initBitmaps(this);
        // Tracking starts only from a launch count of 4 upward, and then only when both consent
        // checks pass. At a count of 3, the tracker is never built.
        if (MediaHelper.getConsentLaunchCount(this) >= 4) {
            if (MediaHelper.isAnalyticsConsentRequested(this) && MediaHelper.isAnalyticsEnabledByUser(this)) {
                initTracker();
            }
        }
    }
}
