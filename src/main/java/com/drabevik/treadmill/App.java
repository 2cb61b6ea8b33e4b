package com.drabevik.treadmill;

import android.app.Application;
import android.graphics.BitmapFactory;

import app.common.util.ScreenMetrics;
import app.treadmill.db.DatabaseManager;
import app.navigation.AppNavigator;
import app.imaging.util.MediaHelper;
import d.e.a.b;
import d.e.a.c;

public class App extends Application implements c {
    @Override
    public void a() {
        // Analytics is switched on only when the user has enabled it.
        if (MediaHelper.isAnalyticsEnabledByUser(this)) AppNavigator.getInstance().enableAnalytics();
    }

    /**
     * Called from onCreate only after the consent checks pass.
     */
    public final void initTracker() {
        b.a builder = new b.a();
        builder.d(true);
        builder.b(true);
        builder.c(this);
        builder.a(this, "YOUR_API_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The empty bitmap is set first, so later setup that draws avatars has a fallback.
        MediaHelper.setEmptyBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.default_avatar));
        DatabaseManager.getInstance().init(this);
        MediaHelper.initState(this, MediaHelper.getDisplayStyle(this), (byte) 1);
        MediaHelper.scheduleTasks(this);
        ScreenMetrics.init(this);
        AppNavigator.getInstance().initImageCache(this);
        // Registered in onCreate so AppNavigator sees every activity, including the first.
        registerActivityLifecycleCallbacks(AppNavigator.getInstance());
        MediaHelper.initResources(this);
        // A count of 3 or less never starts the tracker in this process; from 4 on, consent must
        // also have been requested and analytics enabled.
        if (MediaHelper.getConsentLaunchCount(this) >= 4) {
            if (MediaHelper.isConsentRequested(this) && MediaHelper.isAnalyticsEnabledByUser(this)) {
                initTracker();
            }
        }
    }
}
