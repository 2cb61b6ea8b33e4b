package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's "prefs" preferences file and the one way its edits are stored.
 */
public class Prefs {
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * async writes in the background with apply(); otherwise commit() writes before returning.
     */
    public static void save(SharedPreferences.Editor editor, boolean async) {
        if (async) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
