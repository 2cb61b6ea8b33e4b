/*
 * Seeds a week of steps, starts the main screen, waits for a session and registers a second
 * device. It then works through the settings rows one at a time: units, week start, timeline
 * badges, incognito and weekly report. Each change is checked in the row text and the prefs, and,
 * where it applies, in another tab or on the server. Last, it builds two switch rows as on an
 * older Android and compares how their toggles draw.
 */
package com.drabevik.treadmill.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.drabevik.treadmill.R;
import com.google.android.gms.fitness.FitnessStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import app.calendar.model.CalendarDate;
import app.imaging.util.MediaHelper;
import app.util.AppUtils;
import testing.AppHost;

/**
 * Native graphics make draw() paint real pixels, which the bitmap comparison at the end needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class SettingsTest {
    @Test
    public void rowsChangeTheirSettings() throws Exception {
        long now = System.currentTimeMillis();
        FitnessStore.addSteps(Math.max(AppUtils.getStartOfToday().getTimeInMillis(), now - 3600000L), now, 4321);
        FitnessStore.addDistance(Math.max(AppUtils.getStartOfToday().getTimeInMillis(), now - 3600000L), now, 3000f);
        // 100 steps a day back, 200 two days back ... 600 six days back: each week start takes others.
        Calendar day = AppUtils.getStartOfToday();
        for (int back = 1; back <= 6; back++) {
            // Each pass moves day back one more before adding steps, so back = 1 lands on
            // yesterday.
            day.add(Calendar.DATE, -1);
            FitnessStore.addSteps(day.getTimeInMillis(), day.getTimeInMillis() + 3600000L, back * 100);
        }
        MainActivity main = (MainActivity) AppHost.startMain();
        // Waits up to 10 s for a session token before any server-side check.
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        JSONObject other = AppHost.call("device/registerDevice");
        main.findViewById(R.id.action_settings).performClick();
        AppHost.idle(1000);
        SharedPreferences prefs = main.getSharedPreferences("prefs", 0);

        // Units: metric from then on, in the row and in the distances shown.
        choose(main, "Units", 0);
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.unit_metric)));
        assertEquals(1, prefs.getInt("uss", 0));
        main.findViewById(R.id.action_activity).performClick();
        AppHost.idle(1000);
        // 3,000 m reads 3.0km once metric is on.
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).toString().contains("3.0km"));
        main.findViewById(R.id.action_settings).performClick();
        AppHost.idle(500);

        // Week start: Monday, for the weeks the app counts.
        choose(main, "Week starts on", 0);
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.monday)));
        assertEquals(Calendar.MONDAY, prefs.getInt("sows", 0));
        Calendar weekStart = Calendar.getInstance();
        // The first bound of the range for today, asked with kind 2, must now fall on a Monday.
        weekStart.setTimeInMillis(MediaHelper.calendarSource.getBounds(new CalendarDate(), 2)[0]);
        assertEquals(Calendar.MONDAY, weekStart.get(Calendar.DAY_OF_WEEK));
        // The activity tab's weekly chart is built again: this week from Monday.
        int sinceMonday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        main.findViewById(R.id.action_activity).performClick();
        AppHost.idle(1000);
        // The week's steps are today's 4,321 plus 100 × (1 + … + s) = 50·s·(s+1). On a Wednesday
        // that is 4,321 + 300 = 4,621, formatted with the default locale's grouping.
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains(String.format("%,d\nsteps", 4321 + 50 * sinceMonday * (sinceMonday + 1))));
        main.findViewById(R.id.action_settings).performClick();
        AppHost.idle(500);

        // Timeline badges: steps instead of distance.
        choose(main, "Badges in timeline", 0);
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.steps_upper_case)));
        assertEquals(2, prefs.getInt("hsbt", 0));

        // Incognito: the server leaves this user out of the others' leaderboards.
        String me = String.valueOf(MediaHelper.friendsStore.getSelfFriend().remoteId);
        // Before incognito, the other device's day ranking must list the user.
        assertTrue(ranked(other, me));
        // The row's text is its label and description joined by a newline.
        AppHost.tap(main, main.getString(R.string.settings_label_incognito) + "\n" + main.getString(R.string.settings_incognito_description));
        assertTrue(prefs.getBoolean("is", false));
        // Polls the server for up to 10 s until the user drops out of that ranking.
        assertTrue(AppHost.waitFor(() -> !ranked(other, me), 10000));

        // Weekly report: off.
        AppHost.tap(main, main.getString(R.string.settings_label_weekly_report) + "\n" + main.getString(R.string.settings_weekly_report_description));
        assertFalse(prefs.getBoolean("twr", true));
        assertFalse(main.screenController.settingsScreen.analyticsSwitch.isChecked());

        // Before Android 5.0 the rows' switches all draw one shared toggle, each in its own state.
        int sdk = Build.VERSION.SDK_INT;
        // Reports API 19 while the two rows are built, so createSwitchRow takes its pre-5.0 path;
        // the real level is restored at once for the rest of the run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        LinearLayout on = main.screenController.settingsScreen.createSwitchRow(1, "On", null, true);
        LinearLayout off = main.screenController.settingsScreen.createSwitchRow(2, "Off", null, false);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // Two rows in opposite states must draw differently.
        assertFalse(drawn(on).sameAs(drawn(off)));
    }

    /** The row's switch as it draws itself. */
    private static Bitmap drawn(LinearLayout row) {
        // The toggle is the row's last child.
        View toggle = row.getChildAt(row.getChildCount() - 1);
        // A measure spec of 0 means unspecified, so the toggle takes its own natural size; a zero
        // size would make createBitmap throw.
        toggle.measure(0, 0);
        toggle.layout(0, 0, toggle.getMeasuredWidth(), toggle.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(toggle.getWidth(), toggle.getHeight(), Bitmap.Config.ARGB_8888);
        toggle.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Taps the row, then the dialog's item. */
    private static void choose(MainActivity main, String row, int item) {
        AppHost.tap(main, row);
        // Acts on the latest dialog, so the row tap must have just opened it.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        AppHost.idle(500);
    }

    /** Whether the other device's global leaderboard of today holds the user. */
    private static boolean ranked(JSONObject other, String me) {
        try {
            // Reads the ranking as the other device, so it reflects what others see; the check is
            // a substring match on the array's JSON text.
            return AppHost.call("ranking/getGlobalRanking2/day", "dID", other.getString("dID"), "at", other.getString("at"))
                    .getJSONArray("r").toString().contains("\"did\":" + me);
        } catch (Exception e) {
            // Rethrows JSON and call errors unchecked, so ranked can be used inside waitFor's
            // lambda.
            throw new IllegalStateException(e);
        }
    }
}
