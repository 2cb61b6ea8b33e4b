// Stand-in for com.google.android.gms.wearable.DataMap (Wear OS data layer, a device: not
// rebuilt): the values of a data item.
package com.google.android.gms.wearable;

import java.util.HashMap;

public class DataMap {
    private final HashMap<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public void putDataMap(String key, DataMap value) {
        values.put(key, value);
    }

    /** The value put under the key (Integer, Float, String, DataMap ...), or null. */
    public Object get(String key) {
        return values.get(key);
    }
}
