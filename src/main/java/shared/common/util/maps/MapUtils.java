package shared.common.util.maps;

import java.util.HashMap;

/**
 * Small map builders for request parameters.
 */
public class MapUtils {

    /**
     * A new, modifiable map holding the one given entry.
     */
    public static <K, V> HashMap<K, V> newHashMap(K key, V value) {
        HashMap<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
