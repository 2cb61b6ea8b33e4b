/*
 * Starts a fixed Intent through the host screen's activity on each tap, and does nothing when no
 * activity can handle it.
 */
package app.friends;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

public class IntentClickListener implements View.OnClickListener {

    public final SettingsScreen host;
    public IntentClickListener(SettingsScreen _host, Intent _intent) {
        host = _host;
        intent = _intent;
    }

    public final Intent intent;
    @Override
    public void onClick(View view) {
        try {
            host.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {}
    }
}
