/*
 * Walks the launch counter through a third, fourth and fifth launch of MainActivity, each built
 * from the same intent. On the third launch there is no dialog, and settings offers neither the
 * purchase nor the consent row. The fourth launch shows a consent dialog that cannot be dismissed
 * without an answer. The fifth shows nothing, so exactly one dialog is shown over all three
 * launches.
 */
package app.review.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class ConsentDialogTest {
    @Test
    public void fourthLaunchAsksOnceForConsent() {
        SharedPreferences prefs = AppHost.app().getSharedPreferences("prefs", 0);
        // Seeding 2 skips the first two launches; after the third and fourth launches the stored
        // count is 4, which is checked further down.
        prefs.edit().putInt("analytics_consent_launch_count", 2).commit();
        Intent main = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        AppHost.launch(main);
        // The intent the launcher activity started is reused for every MainActivity built below.
        main = AppHost.nextStarted(5000);
        // The third launch only counts; settings offers neither the purchase nor the consent yet.
        MainActivity third = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // No dialog of any kind appears on the third launch.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        third.findViewById(R.id.action_settings).performClick();
        AppHost.idle(500);
        assertFalse(AppHost.texts(third).contains(third.getString(R.string.remove_ads)));
        assertFalse(AppHost.texts(third).contains(third.getString(R.string.settings_label_consent)));

        // The fourth asks about personalised ads; the dialog can't be dismissed without an answer.
        MainActivity fourth = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(fourth.getString(R.string.consent_title), Shadows.shadowOf(dialog).getTitle());
        // Because the dialog is not cancelable, back or an outside tap cannot close it.
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        assertEquals(fourth.getString(R.string.impersonalize), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive answer must close the dialog and store true under
        // "analytics_enabled_by_user".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("analytics_enabled_by_user", false));
        assertEquals(4, prefs.getInt("analytics_consent_launch_count", 0));

        // Asked once: the fifth launch shows nothing.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Still one dialog in total: the consent dialog from the fourth launch, and nothing from
        // the fifth.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
