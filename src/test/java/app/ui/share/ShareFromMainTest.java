/*
 * Checks the share action on the main screen for the activity day and for the leaderboard. The
 * shared helper unwraps the chooser intent started next and asserts a PNG send whose stream is the
 * file provider's share.png, backed by a non-empty file in the cache. Between the two shares the
 * test holds the one-share-at-a-time rule: a second tap before the activity pauses and resumes
 * starts nothing.
 */
package app.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import app.imaging.util.MediaHelper;
import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ShareFromMainTest {
    /**
     * A null from nextStarted fails here on getAction. The method returns the inner send intent to
     * the caller.
     */
    static Intent shared(MainActivity main) {
        Intent chooser = AppHost.nextStarted(5000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.drabevik.treadmill.fileprovider/images/share.png", stream.toString());
        // Both shares expect the same file name, so this checks that the latest write left content
        // in that file.
        assertTrue(new File(main.getCacheDir(), "images/share.png").length() > 0);
        return send;
    }

    @Test
    public void shareTheDayAndTheLeaderboard() {
        long now = System.currentTimeMillis();
        // The steps start no earlier than the start of today, so a run just after midnight still
        // counts all 4321 for today. For example, at 00:20 the one-hour-back start of 23:20 is
        // raised to 00:00.
        FitnessStore.addSteps(Math.max(AppUtils.getStartOfToday().getTimeInMillis(), now - 3600000L), now, 4321);
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));

        // The activity tab's day, as a card image.
        main.findViewById(R.id.action_activity).performClick();
        AppHost.idle(1000);
        // The share item must be showing on the activity tab before it is selected.
        assertTrue(main.toolbar.shareItem.isVisible());
        main.onOptionsItemSelected(main.toolbar.shareItem);
        shared(main);
        // One share at a time: the next waits until the screen is back from the chooser.
        main.onOptionsItemSelected(main.toolbar.shareItem);
        assertEquals(null, AppHost.nextStarted(500));
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and then resuming the activity is the return from the chooser that the comment
        // above refers to; after it, the leaderboard share goes through.
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);

        // The leaderboard, drawn once its ranking has loaded.
        main.findViewById(R.id.action_leaderboards).performClick();
        AppHost.idle(2000);
        main.onOptionsItemSelected(main.toolbar.shareItem);
        shared(main);
        // shareEnabled stays false once a share has started, until the activity resumes again.
        assertFalse(main.shareEnabled);
    }
}
