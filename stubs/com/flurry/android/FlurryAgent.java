// Stand-in for com.flurry.android.FlurryAgent (Flurry Analytics, the analytics tracker: not
// rebuilt): building the agent starts a session at once, and events go nowhere.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static class Builder {
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        /** The session starts on the main thread, as Flurry reports it. */
        public void build(Context context, String apiKey) {
            final FlurryAgentListener target = listener;
            if (target != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        target.onSessionStarted();
                    }
                });
            }
        }
    }
}
