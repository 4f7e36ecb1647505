/*
 * Keeps two HashMaps, forward and backward, in step so that each key maps to one value and each
 * value back to one key.
 */
package io.mpos.core.common.obfuscated;

import java.util.HashMap;
import java.util.Map;

/**
 * A one-to-one map that can be read in both directions: get by key, getKeyFor by value.
 */
public class BidirectionalMap<K, V> {

    @SuppressWarnings("rawtypes")
    public static final BidirectionalMap EMPTY = new BidirectionalMap();

    private final Map<K, V> forward = new HashMap<>();
    private final Map<V, K> backward = new HashMap<>();

    public void put(K key, V value) {
        // Replacing a pair drops its stale entries: put(a,1) then put(b,1) removes a from forward,
        // and put(a,1) then put(a,2) removes 1 from backward.
        V oldValue = forward.put(key, value);
        if (oldValue != null) {
            backward.remove(oldValue);
        }
        K oldKey = backward.put(value, key);
        if (oldKey != null && !oldKey.equals(key)) {
            forward.remove(oldKey);
        }
    }

    public V get(K key) {
        return forward.get(key);
    }

    public K getKeyFor(V value) {
        return backward.get(value);
    }

    public boolean containsKey(K key) {
        return forward.containsKey(key);
    }

    public boolean containsValue(V value) {
        return backward.containsKey(value);
    }
}
