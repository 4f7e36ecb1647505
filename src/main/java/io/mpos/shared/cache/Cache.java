package io.mpos.shared.cache;

/**
 * Key-value cache whose entries may expire; get returns null for a missing or expired key.
 */
public interface Cache<K, V> {

    void clear(K key);

    V get(K key);

    /**
     * Takes no key, so it acts on the whole cache, unlike clear.
     */
    void invalidate();

    void put(K key, V value);

    int size();
}
