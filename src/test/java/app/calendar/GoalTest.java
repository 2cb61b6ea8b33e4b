/*
 * Covers the daily goal two ways: with the profile card's plus and minus buttons, which change
 * only the card until the tab is left, and with the dial screen that a tap on the number opens for
 * a result. With native graphics, the whole window is drawn into a bitmap after each dial touch.
 * The main activity's pause, stop, restart and resume are driven by hand around the dial screen,
 * so its result arrives while main is stopped.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.GoalScreenActivity;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.calendar.model.CalendarDate;
import app.imaging.util.MediaHelper;
import app.model.entry.CadenceEntry;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoalTest {
    /** A touch on the dial, then the next frame drawn, as the display would after each event. */
    static void touch(GoalDial dial, int action, float x, float y) {
        // Down time and event time are the same instant, and meta state is 0.
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        frame(dial);
        AppHost.idle(300);
    }

    static void frame(View view) {
        // The bitmap takes the root view's size, so the window must be laid out first; a zero
        // width or height makes createBitmap throw.
        View root = view.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void raiseLowerAndSaveTheDailyGoal() {
        MainActivity main = (MainActivity) AppHost.startMain();
        main.findViewById(R.id.action_profile).performClick();
        GoalCard card = main.screenController.profileScreen.controller;
        assertEquals("10,000", card.goalText.getText().toString());
        // 10,000 + 500 + 500 − 500 = 10,500, so each press moves the goal by 500.
        card.plusButton.performClick();
        card.plusButton.performClick();
        card.minusButton.performClick();
        assertEquals("10,500", card.goalText.getText().toString());
        // The stored goal still holds the old 10,000 while the card shows 10,500.
        assertEquals(10000, MediaHelper.timeline.defaultInterval);
        // Leaving the tab saves it: the day's goal, and the feed's "goal changed" entry.
        main.findViewById(R.id.action_timeline).performClick();
        assertEquals(10500, MediaHelper.timeline.defaultInterval);
        // Today's entry of type 4 now carries the new value as well.
        assertEquals(10500, ((CadenceEntry) MediaHelper.steps.findItem(4, new CalendarDate())).value);

        // A tap on the number opens the dial; dragging to 12 o'clock and confirming on the knob sets 12,000.
        main.findViewById(R.id.action_profile).performClick();
        card.goalText.performClick();
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoalScreenActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(5, opened.requestCode);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        // The started intent is only recorded, so the helper launches the dial screen from it.
        GoalScreenActivity screen = AppHost.launch(opened.intent);
        assertEquals("10,500", screen.goalValueView.getText().toString());
        // Its title stands right of its back arrow.
        ViewGroup top = (ViewGroup) screen.goalValueView.getParent().getParent();
        // Child 0's right edge must not pass child 1's left edge.
        assertTrue(top.getChildAt(1).getLeft() >= top.getChildAt(0).getRight());
        GoalDial dial = screen.goalPicker;
        frame(dial);
        // centerY / 10 puts the touch straight above the centre, near the dial's top.
        touch(dial, MotionEvent.ACTION_DOWN, dial.centerX, dial.centerY / 10);
        touch(dial, MotionEvent.ACTION_UP, dial.centerX, dial.centerY / 10);
        assertEquals("12,000", screen.goalValueView.getText().toString());
        // A tap on the centre confirms on the knob, and the screen finishes.
        touch(dial, MotionEvent.ACTION_DOWN, dial.centerX, dial.centerY);
        touch(dial, MotionEvent.ACTION_UP, dial.centerX, dial.centerY);
        assertTrue(screen.isFinishing());
        ShadowActivity result = Shadows.shadowOf(screen);
        // The finished screen's result code and intent go to main as the reply to the intent it
        // started, while main is still stopped.
        Shadows.shadowOf(main).receiveResult(opened.intent, result.getResultCode(), result.getResultIntent());
        // Restart, start and resume follow, after which the saved goal and the card must both read
        // 12,000.
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        assertEquals(12000, MediaHelper.timeline.defaultInterval);
        assertEquals("12,000", card.goalText.getText().toString());
    }
}
