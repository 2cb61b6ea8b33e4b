/*
 * Checks WearService's two replies to the watch with today's seeded fitness data: "/update-me"
 * produces an /update item with steps, goal, distance and a nested map, and "/complication_update"
 * produces a /u_complication item with the steps. Each request is carried out by started services,
 * so runServices comes before each wait.
 */
package com.drabevik.treadmill.data.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.android.gms.fitness.FitnessStore;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.SetUp.class)
public class WearTest {
    /**
     * Items sent to the watch collect here in send order: index 0 is the reply to the first
     * request, index 1 to the second.
     */
    private final List<PutDataRequest> watch = ((DataApi.Device) Wearable.DataApi).received;

    @Test
    public void watchGetsTodaysDataAndComplication() {
        long now = System.currentTimeMillis();
        FitnessStore.addSteps(now - 60000, now - 30000, 2500);
        FitnessStore.addDistance(now - 60000, now - 30000, 1800f);
        WearService service = Robolectric.buildService(WearService.class).create().get();

        service.onMessageReceived(() -> "/update-me");
        AppHost.runServices();
        assertTrue(AppHost.waitFor(() -> watch.size() == 1, 20000));
        DataMap update = watch.get(0).getDataMap();
        assertEquals("/update", watch.get(0).getPath());
        assertEquals(2500, update.get("s"));
        // The goal is 10000 although only 2500 steps were seeded, so it does not come from the
        // fitness data.
        assertEquals(10000, update.get("g"));
        assertEquals(1800f, update.get("d"));
        // The map under "m" repeats the step count 2500.
        assertEquals(2500, ((DataMap) update.get("m")).get("s"));

        service.onMessageReceived(() -> "/complication_update");
        AppHost.runServices();
        assertTrue(AppHost.waitFor(() -> watch.size() == 2, 20000));
        assertEquals("/u_complication", watch.get(1).getPath());
        assertEquals(2500, watch.get(1).getDataMap().get("s"));
    }
}
