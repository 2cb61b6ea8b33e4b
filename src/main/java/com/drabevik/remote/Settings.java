/*
 * Reads the device id and push token that the services keep in the "prefs" shared preferences; the
 * id is -1 and the token null when never stored. It also names two backend base URLs.
 */
package com.drabevik.remote;

import android.content.SharedPreferences;

public final class Settings {

    public static final long getDeviceId(SharedPreferences prefs) {
       return prefs.getLong("com.drabevik.remote_device_id", -1L);
    }

    public static final String getStoredToken(SharedPreferences prefs) {
       return prefs.getString("com.drabevik.remote_token", (String) null);
    }

    public static enum Environment {
       PROD("http://www.app-backend.example/treadmill/"),
       DEV("http://www.app-backend.example/dev/treadmill/");

       private final String baseUrl;

       private Environment(String baseUrl) {
          this.baseUrl = baseUrl;
       }

       public final String getBaseUrl() {
          // A run or a test points the app at another server with -Dtreadmill.baseUrl=...
          return System.getProperty("treadmill.baseUrl", this.baseUrl);
       }
    }
}
