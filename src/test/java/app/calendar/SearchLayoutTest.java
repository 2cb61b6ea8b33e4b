/*
 * Checks the find-friends search against the server with 25 extra devices named Ann plus a number.
 * With no text, the list shows as many suggestions as maxColumns. Each query change is followed by
 * a wait on the adapter's results or the screen's texts, because lookups answer asynchronously.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.FindFriendsScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import app.calendar.model.UserInfo;
import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class SearchLayoutTest {
    @Test
    public void searchNeedsTwoLettersPagesOnAndFallsBackToSuggestions() throws Exception {
        AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        // Twenty-five matches need more than the first page, so all of them appear only once the
        // later page loads.
        for (int i = 0; i < 25; i++) {
            AppHost.device("Ann " + i);
        }
        FindFriendsScreenActivity find = Robolectric.buildActivity(FindFriendsScreenActivity.class).setup().get();
        SearchLayout search = find.friendsView;
        // When enough users exist, the suggestions fill exactly maxColumns rows.
        assertTrue(AppHost.waitFor(() -> search.adapter.results.size() == search.maxColumns, 5000));

        // One letter: no lookup, the list is hidden.
        search.header.searchField.setText("a");
        // The wait gives any reply time to arrive, so an empty result shows that no lookup was
        // made.
        AppHost.idle(800);
        assertEquals(View.INVISIBLE, search.recyclerView.getVisibility());
        assertEquals(0, search.adapter.results.size());
        // A name: the first page, then the rest once its end shows, none twice.
        search.header.searchField.setText("ann");
        assertTrue(AppHost.waitFor(() -> search.adapter.results.size() == 25, 5000));
        // Collecting device ids in a set proves no user came twice across pages: 25 results, 25
        // distinct ids.
        Set<Long> ids = new HashSet<>();
        for (UserInfo user : search.adapter.results) {
            ids.add(user.deviceId);
        }
        assertEquals(25, ids.size());
        // No match: the no-results row.
        search.header.searchField.setText("zed");
        assertTrue(AppHost.waitFor(() -> AppHost.texts(find).contains(find.getString(R.string.no_results)), 5000));
        // Cleared: the suggestions again.
        search.header.searchField.setText("");
        // Clearing the field brings back maxColumns suggestions and shows the list again.
        assertTrue(AppHost.waitFor(() -> search.adapter.results.size() == search.maxColumns, 5000));
        assertEquals(View.VISIBLE, search.recyclerView.getVisibility());
    }
}
