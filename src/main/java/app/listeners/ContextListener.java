/*
 * Callback that receives a Context delivered by the dispatcher.
 */
package app.listeners;

import android.content.Context;

public interface ContextListener {
    void onContext(Context context);
}
