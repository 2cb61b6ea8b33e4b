/*
 * Walks the badges feature from the profile tab: with 3500 steps seeded for today the 3,000-step
 * badge is earned, and the badges screen's distance, steps and special tabs show the expected next
 * and earned badges. One badge is then opened in its own screen, shared as a PNG through a file
 * provider, and shown large in the gallery screen. Each screen is launched from the intent the
 * previous one started. A final landscape relaunch checks the steps grid's column count.
 */
package com.drabevik.treadmill.screens.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;
import com.google.android.gms.fitness.FitnessStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import app.util.AppUtils;
import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class BadgesTest {
    @Test
    public void badgesTabsOpenOneBadgeAndShareIt() {
        long now = System.currentTimeMillis();
        // The window starts at the later of midnight and one hour ago, so it lies within today and
        // spans at most an hour: at 00:20 it starts at 00:00, at 15:00 at 14:00.
        long today = Math.max(AppUtils.getStartOfToday().getTimeInMillis(), now - 3600000L);
        FitnessStore.addSteps(today, now, 3500);
        FitnessStore.addDistance(today, now, 2500f);
        MainActivity main = (MainActivity) AppHost.startMain();
        main.findViewById(R.id.action_profile).performClick();
        // The profile tab shows the 3,000-step badge label, with a grouping comma, once the 3500
        // steps are read.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main).contains("3,000 steps"), 5000));
        AppHost.tap(main, main.getString(R.string.view_all));
        BadgesScreenActivity badges = AppHost.launch(AppHost.nextStarted(3000));
        // "View all" opens the distance tab: the next distance badge, and none earned yet.
        assertEquals(0, badges.viewPager.getCurrentItem());
        List<String> texts = AppHost.texts(badges);
        assertTrue(texts.toString(), texts.contains("Marathon") && texts.contains(main.getString(R.string.no_badge_yet)));
        // Header tile kind 4 on the distance tab and 2 on the steps tab; the distance grid holds a
        // single tile.
        assertEquals(4, badges.pagerAdapter.tabOneAdapter.headerTile.kind);
        assertEquals(1, badges.pagerAdapter.tabOneAdapter.tiles.size());
        // The steps tab: the next step badge and the one earned today.
        AppHost.tap(badges, main.getString(R.string.steps).toUpperCase());
        assertEquals(1, badges.viewPager.getCurrentItem());
        texts = AppHost.texts(badges);
        assertTrue(texts.toString(), texts.contains("Snail") && texts.contains("Coral") && texts.contains("3000 steps"));
        assertEquals(2, badges.pagerAdapter.tabTwoAdapter.headerTile.kind);
        AppHost.tap(badges, main.getString(R.string.special).toUpperCase());
        assertTrue(AppHost.texts(badges).contains("Welcome"));

        // One badge, over the screen's tinted screenshot, and its share.
        AppHost.tap(badges, main.getString(R.string.steps).toUpperCase());
        AppHost.tap(badges, "Coral");
        Intent open = AppHost.nextStarted(3000);
        assertEquals(ViewBadgeScreenActivity.class.getName(), open.getComponent().getClassName());
        ViewBadgeScreenActivity badge = AppHost.launch(open);
        // The pager opens on the tapped badge, identified by its transition name.
        assertEquals("Coral", badge.badgeAdapter.badges.get(badge.badgePager.getCurrentItem()).transitionName);
        assertTrue(badge.badgeImage.getDrawable() != null);
        AppHost.tap(badge, main.getString(R.string.share).toUpperCase());
        Intent chooser = AppHost.nextStarted(3000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The send intent grants read access to its content URI, so the receiving app can open the
        // image.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.drabevik.treadmill.fileprovider", stream.getAuthority());
        // The shared image is written to images/share.png in the cache directory and must not be
        // empty.
        assertTrue(new File(main.getCacheDir(), "images/share.png").length() > 0);

        // A tap on the badge's picture shows it large in the gallery screen.
        for (int i = 0; i < badge.badgePager.getChildCount(); i++) {
            View page = badge.badgePager.getChildAt(i);
            View picture = ((ViewGroup) page).getChildAt(1);
            if ("Coral".equals(picture.getTransitionName())) {
                picture.performClick();
            }
        }
        Intent gallery = AppHost.nextStarted(3000);
        assertEquals(GalleryScreenActivity.class.getName(), gallery.getComponent().getClassName());
        GalleryScreenActivity large = AppHost.launch(gallery);
        assertNotNull(large.photoView.getDrawable());

        // Turned sideways the grids get a fourth column; the steps tab, laid out beside the first,
        // takes it too.
        RuntimeEnvironment.setQualifiers("+land");
        // A fresh BadgesScreenActivity is launched so its layout is built under the landscape
        // qualifier.
        badges = AppHost.launch(new Intent(main, BadgesScreenActivity.class));
        assertEquals(4, ((GridLayoutManager) badges.pagerAdapter.tabTwoView.getLayoutManager()).getSpanCount());
    }
}
