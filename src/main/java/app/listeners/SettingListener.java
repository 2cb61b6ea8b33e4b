/*
 * Callback for a setting change, given a context, key and boolean.
 */
package app.listeners;

import android.content.Context;

public interface SettingListener {
    void onSetting(Context context, String key, boolean value);
}
