/*
 * Keeps key–value pairs in a HashMap, and each entry stores an absolute expiry time: the time of
 * the put plus the expiry given to the constructor, in milliseconds. Expiry is checked lazily, so
 * an expired entry is removed only by the get that finds it.
 */
package io.mpos.shared.cache;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache<K, V> implements Cache<K, V> {

    private static final String TAG = "Cache";
    long mExpiry;

    Map<K, CacheEntry> mData = new HashMap<>();

    public MemoryCache(long expiry) {
        mExpiry = expiry;
    }

    @Override
    public void clear(K key) {
        mData.remove(key);
    }

    @Override
    public V get(K key) {

        if (!mData.containsKey(key)) {
            return null;
        }

        CacheEntry cacheEntry = mData.get(key);

        // The comparison is strict. With an expiry of 60000 and a put at t=1000, the entry holds
        // 61000: a get at 61000 still returns the value, and a get at 61001 removes it and returns
        // null.
        if (System.currentTimeMillis() > cacheEntry.timestamp){
            mData.remove(key);
            return null;
        }

        return cacheEntry.value;
    }

    @Override
    public void invalidate() {
        mData.clear();
    }

    @Override
    public void put(K key, V value) {
        if (mData.containsKey(key)) {
            mData.remove(key);
        }
        CacheEntry cacheEntry = new CacheEntry(System.currentTimeMillis() + mExpiry, value);
        String message = "put="+key+" expires="+(System.currentTimeMillis() + mExpiry);
        mData.put(key, cacheEntry);
    }

    @Override
    public int size() {
        return mData.size();
    }

    class CacheEntry {
        /**
         * This is the instant the entry expires, in epoch milliseconds, not the time it was
         * inserted.
         */
        long timestamp;
        V value;

        CacheEntry(long timestamp, V value) {
            this.timestamp = timestamp;
            this.value = value;
        }
    }
}
