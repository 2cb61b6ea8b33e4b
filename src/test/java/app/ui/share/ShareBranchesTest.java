/*
 * Covers the two ways a share ends without an image: a leaderboard ranking that lacks the user's
 * own row, and ShareHelper.shareImage called with no image. In both cases no activity may be
 * started within the wait. The second case must also show the failed-share toast and turn
 * shareEnabled back on.
 */
package app.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.calendar.model.CalendarDate;
import app.calendar.model.ScoreItem;
import app.calendar.model.Tile;
import app.friends.FriendsShareImage;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ShareBranchesTest {
    @Test
    public void noImageOrNoOwnRowSharesNothing() {
        MainActivity main = (MainActivity) AppHost.startMain();
        main.findViewById(R.id.action_leaderboards).performClick();
        AppHost.idle(1000);
        // A leaderboard without the user's own row gives no image.
        ScoreItem other = new ScoreItem();
        other.user = new Tile();
        // The only row has local id 7, which the test relies on not being the user's own.
        other.user.localId = 7;
        ArrayList<ScoreItem> ranking = new ArrayList<>();
        ranking.add(other);
        new FriendsShareImage(main.screenController.timelineScreen, new CalendarDate(), 2).onResult(ranking);
        // A null from nextStarted means nothing, such as a chooser, was started within the 500
        // wait.
        assertNull(AppHost.nextStarted(500));
        // No image to share: a message, and the share action is offered again.
        main.shareEnabled = false;
        ShareHelper.shareImage(main, null);
        assertNull(AppHost.nextStarted(500));
        assertEquals(main.getString(R.string.failed_share_image), ShadowToast.getTextOfLatestToast());
        assertTrue(main.shareEnabled);
    }
}
