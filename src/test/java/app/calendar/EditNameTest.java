package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.imaging.util.MediaHelper;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class EditNameTest {
    @Test
    public void editNameFromTheProfileTab() {
        MainActivity main = (MainActivity) AppHost.startMain();
        // Registered with the server, as the app is a moment after its start.
        assertTrue(AppHost.waitFor(() -> MediaHelper.session.userToken != null, 10000));
        main.findViewById(R.id.action_profile).performClick();
        String before = MediaHelper.friendsStore.getSelfFriend().name;
        assertTrue(main.toolbar.editNameItem.isVisible());
        main.onOptionsItemSelected(main.toolbar.editNameItem);
        EditUserNameDialog dialog = (EditUserNameDialog) ShadowDialog.getLatestDialog();
        // A blank name disables Save, and saving it anyway leaves the dialog open and the name as it was.
        dialog.nameInput.setText("   ");
        assertFalse(dialog.saveButton.isEnabled());
        dialog.saveButton.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(before, MediaHelper.friendsStore.getSelfFriend().name);
        dialog.nameInput.setText("  Jo Walker ");
        dialog.saveButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Jo Walker", MediaHelper.friendsStore.getSelfFriend().name);
        assertEquals(3, MediaHelper.session.nextSegmentStatus);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("Jo Walker"), 3000));
        // The server gets the new name with the device update: another device finds it.
        JSONObject other = AppHost.call("device/registerDevice");
        String[] search = {"dID", String.valueOf(other.optLong("dID")), "at", other.optString("at"), "ft", "jo walker"};
        assertTrue(AppHost.waitFor(() -> AppHost.call("autocomplete/searchdata", search).toString().contains("Jo Walker"), 10000));
    }
}
