package app.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.sync.CalendarSource;
import app.sync.ResultCallback;
import app.sync.StepSyncHandler;
import app.imaging.util.k0;
import app.util.a;

import java.util.ArrayList;
import java.util.Collections;

/**
 * On a timezone change, resyncs step data only while k0.o is enabled. Otherwise it does nothing.
 */
public class TimezoneChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (k0.o.isEnabled()) {
            Toast.makeText(context, "Timezone changed. Resyncing steps data...", Toast.LENGTH_SHORT).show();
            StepSyncHandler.Request request = new StepSyncHandler.Request(new ResultCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResult(Object object) {
                    // The sync result must be an ArrayList of entries, or the cast throws.
                    ArrayList tiles = (ArrayList) object;

                    k0.b.reset();

                    CalendarSource source = k0.c;
                    // The entries are replaced and sorted under their own lock. Readers that lock
                    // the list never see it empty or unsorted mid-update.
                    synchronized (source.entries) {
                        source.entries.clear();
                        source.entries.addAll(tiles);
                        Collections.sort(source.entries);
                    }

                    a.c(tiles);

                    int tzHours = a.i0();
                    k0.a_4.updateTimezone(context, tzHours);
                }
            });
            request.timestamp = a.g0();
            k0.d_4.submit(request);
        }
    }

}
