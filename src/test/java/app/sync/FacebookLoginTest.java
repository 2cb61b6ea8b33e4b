/*
 * Links the running install to the local Facebook user from settings, then checks at the server
 * that the link took effect. Another device logging in as that user is offered this device through
 * merge_data. After logout the access token is gone, the button reads login again, and the same
 * call returns no merge_data.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class FacebookLoginTest {
    @Test
    public void settingsLinksAndUnlinksTheFacebookUserAtTheServer() throws Exception {
        MainActivity main = (MainActivity) AppHost.startMain();
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        main.findViewById(R.id.action_settings).performClick();
        AppHost.idle(500);

        AppHost.tap(main, main.getString(R.string.login_fb));
        // Waits for segments[6] to be 0 before checking that the button now reads logout.
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.segments[6] == 0, 10000));
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.logout)));
        // Another device logging in as the same Facebook user is offered this account.
        JSONObject other = AppHost.call("device/registerDevice");
        // The same arguments are used for both login calls, so only the link state differs between
        // them.
        String[] login = {"dID", other.getString("dID"), "at", other.getString("at"), "fbid", LoginManager.LOCAL_USER_ID};
        // merge_data's did must be this install's own remote id.
        assertEquals(MediaHelper.friendsStore.getSelfFriend().remoteId,
                AppHost.call("facebooklogin/login", login).getJSONObject("merge_data").getLong("did"));

        AppHost.tap(main, main.getString(R.string.logout));
        // Checked right after the tap: the current access token is already null before the server
        // round trip is awaited.
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.segments[6] == 0, 10000));
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.login_fb)));
        assertFalse(AppHost.call("facebooklogin/login", login).has("merge_data"));
    }
}
