/*
 * Checks the upper and lower limits of the daily goal card on the profile tab. The stored default
 * goal is set just inside each limit before the card reads it, so one press or one long press
 * reaches the limit and disables that button.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class GoalCardBoundsTest {
    @Test
    public void goalStopsAt22000AndAt2000() {
        MainActivity main = (MainActivity) AppHost.startMain();
        // 21,500 plus one 500 step gives exactly the 22,000 ceiling.
        MediaHelper.timeline.defaultInterval = 21500;
        main.findViewById(R.id.action_profile).performClick();
        GoalCard card = main.screenController.profileScreen.controller;
        card.plusButton.performClick();
        assertEquals("22,000", card.goalText.getText().toString());
        assertFalse(card.plusButton.isEnabled());
        // One step down from the ceiling makes plus usable again.
        card.minusButton.performClick();
        assertTrue(card.plusButton.isEnabled());

        // Held down, minus keeps stepping until the floor, where it stops and is disabled.
        MediaHelper.timeline.defaultInterval = 3500;
        // resetGoal reloads the card from the 3,500 default, so the long press steps 3,000, 2,500,
        // 2,000 during the idle time and then stops.
        card.resetGoal();
        card.minusButton.performLongClick();
        AppHost.idle(1500);
        assertEquals(2000, card.goal);
        assertEquals("2,000", card.goalText.getText().toString());
        assertFalse(card.minusButton.isEnabled());
    }
}
