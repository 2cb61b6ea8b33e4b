/*
 * Seeds eight days of steps, distance and an activity segment, launches the launcher intent, and
 * then follows each activity the app starts until none arrives within 5 seconds. The setup screen
 * is tapped through step by step, and on the main screen four other tabs are each opened. Every
 * step goes through show, which runs pending services, prints the screen's texts and writes a PNG.
 * shots numbers those screenshots across the whole run.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.SetupScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import testing.AppHost;

/**
 * The start: the app's launcher activity under Robolectric, as Android would start it, with the
 * backend replacement running and a week of walking in the Google Fit replacement. Follows the
 * activities the app starts, walks the first-run setup as a user would, shows each main tab, and
 * prints each screen's texts and saves its screenshot into target/screens/.
 * Run: mvn -q -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Counts screenshots; the two-digit prefix built from it keeps the files in run order when
     * sorted by name.
     */
    private int shots;

    @Test
    public void start() throws IOException {
        long hour = 3600000L, now = System.currentTimeMillis();
        // Counts down from day 7 to day 0: eight hours in all, one per day.
        for (int day = 7; day >= 0; day--) {
            // Each hour ends day days before now, so day 0 runs from an hour ago to now.
            long start = now - day * 24 * hour - hour;
            // Steps fall by 900 a day towards today: 10,300 seven days back, 4,000 today.
            FitnessStore.addSteps(start, start + hour, 4000 + 900 * day);
            // Distance is 0.75 m per step, so today's hour has 3,000 m.
            FitnessStore.addDistance(start, start + hour, (4000 + 900 * day) * 0.75f);
            FitnessStore.addActivitySegment(start, start + hour, 7);
        }
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        Activity activity = AppHost.launch(launcher);
        show(activity, "launcher");
        // Follows started activities in order until nextStarted returns null after waiting 5 s.
        for (Intent next; (next = AppHost.nextStarted(5000)) != null; ) {
            // Only intents with an explicit component are launched; others are logged and skipped.
            if (next.getComponent() == null) {
                System.out.println("not followed (outside the app): " + next);
                continue;
            }
            activity = AppHost.launch(next);
            // Gives each new activity 2 s before its screenshot.
            AppHost.idle(2000);
            show(activity, "started");
            if (activity instanceof SetupScreenActivity) {
                // Taps the setup steps in order; each tap also allows any permission it asks for
                // and saves a screenshot.
                tap(activity, activity.getString(R.string.tutorial_get_started));
                tap(activity, activity.getString(R.string.google_fit));
                tap(activity, activity.getString(R.string.tutorial_permission_location));
                tap(activity, activity.getString(R.string.tutorial_permission_contacts));
                tap(activity, activity.getString(R.string.tutorial_permissions_view_next));
                tap(activity, activity.getString(R.string.save_continue));
                tap(activity, activity.getString(R.string.tutorial_done, activity.getString(R.string.app_name)));
            } else if (activity instanceof MainActivity) {
                // Opens four tabs, saving each shot under its id's resource entry name.
                for (int tab : new int[]{R.id.action_activity, R.id.action_leaderboards, R.id.action_profile, R.id.action_settings}) {
                    activity.findViewById(tab).performClick();
                    AppHost.idle(2000);
                    show(activity, activity.getResources().getResourceEntryName(tab));
                }
            }
        }
    }

    /** A user's tap; a permission the app then asks for is allowed, as in the system dialog. */
    private void tap(Activity activity, String text) throws IOException {
        AppHost.tap(activity, text);
        // Runs after the tap, so any permission the tap asked for is granted before the next step.
        AppHost.allowRequested(activity);
        AppHost.idle(1500);
        show(activity, "tapped " + text);
    }

    private void show(Activity activity, String how) throws IOException {
        // Runs pending services first, so their effects are in the texts and the image.
        AppHost.runServices();
        // ++shots numbers from 01, giving names such as 03-MainActivity.
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        System.out.println(name + " (" + how + "): " + AppHost.texts(activity));
        View decor = activity.getWindow().getDecorView();
        // Draws the whole window at its laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates target/screens on the first shot; later calls find it already there.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
