/*
 * Checks how WearService answers the watch without the host application's set-up: the update and
 * complication requests together produce exactly one item, an /error whose "em" text tells the
 * user to open the app on the phone, and no wear-update service is started. Items sent to the
 * watch are read from the received list of DataApi.Device.
 */
package com.drabevik.treadmill.data.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WearNoDataSourceTest {
    @Test
    public void beforeADataSourceIsChosenTheWatchIsToldToOpenTheApp() {
        List<PutDataRequest> watch = ((DataApi.Device) Wearable.DataApi).received;
        WearService service = Robolectric.buildService(WearService.class).create().get();
        service.onMessageReceived(() -> "/update-me");
        service.onMessageReceived(() -> "/complication_update");
        AppHost.idle(200);

        assertEquals(1, watch.size());
        assertEquals("/error", watch.get(0).getPath());
        assertEquals("Go to app in your phone", watch.get(0).getDataMap().get("em"));
        // Drains every started service intent; none may name a WearUpdate class.
        for (Intent started; (started = shadowOf(AppHost.app()).getNextStartedService()) != null; ) {
            assertFalse(started.getComponent().getClassName().contains("WearUpdate"));
        }
    }
}
