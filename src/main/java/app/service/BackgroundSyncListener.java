/*
 * Holds a background sync service for toggle callbacks. Each toggle only dereferences that
 * service, whatever the enabled value is.
 */
package app.service;

import com.drabevik.treadmill.data.background.BackgroundSyncService;

import app.listeners.ToggleListener;

public final class BackgroundSyncListener implements ToggleListener {
    public final BackgroundSyncService service;

    @Override
    public final void onToggle(boolean enabled) {
        // Throws NullPointerException here if the service is null.
        this.service.getClass();
    }

    public BackgroundSyncListener(BackgroundSyncService service) {
        this.service = service;
    }
}
