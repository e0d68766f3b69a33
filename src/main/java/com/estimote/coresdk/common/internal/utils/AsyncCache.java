/*
 * Caches values that a Loader produces asynchronously and hands each one to a CacheCallback. get
 * answers at once from items when the key is present. Otherwise it gathers every caller for that
 * key into one CallbacksPerKey group and starts a single load for the first of them. The composite
 * callback then stores the value, notifies each gathered caller and drops the group. Entries
 * expire by age or idleness in garbageCollection, which get triggers at most once per
 * garbageCollectionThresholdMs.
 */
package com.estimote.coresdk.common.internal.utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AsyncCache<K, V> {

    /**
     * Finished values by key; added only by a successful load and removed only by
     * garbageCollection.
     */
    private ConcurrentHashMap<K, CacheItem<K, V>> items = new ConcurrentHashMap<>();
    /**
     * Groups of callers waiting on a load in flight; a key is here only from the first caller's
     * registration until the load reports.
     */
    private ConcurrentHashMap<K, CallbacksPerKey<V>> callbacksPerKey = new ConcurrentHashMap<>();
    private Loader loader;

    /**
     * Null until the first get, so the first call always collects.
     */
    private Long lastGarbageCollection;
    private long garbageCollectionThresholdMs = TimeUnit.SECONDS.toMillis(30);
    /**
     * Defaults: an entry lives at most 10 minutes after creation, or 3 minutes after its last
     * read, whichever comes first.
     */
    private long createThresholdMs = TimeUnit.MINUTES.toMillis(10);
    private long lastUseThresholdMs = TimeUnit.MINUTES.toMillis(3);

    public interface CacheCallback<V> {
        void onSuccess(V value);
        void onFailure();
    }

    public interface Loader<K, V> {
        void load(K key, CacheCallback<V> loadCallback);
    }

    public AsyncCache(Loader<K, V> loader) {
        this.loader = loader;
    }

    public void setCreateThresholdMs(long createThresholdMs) {
        this.createThresholdMs = createThresholdMs;
    }

    public void setLastUseThresholdMs(long lastUseThresholdMs) {
        this.lastUseThresholdMs = lastUseThresholdMs;
    }

    public void setGarbageCollectionThresholdMs(long garbageCollectionThresholdMs) {
        this.garbageCollectionThresholdMs = garbageCollectionThresholdMs;
    }

    /**
     * A hit is delivered synchronously; on a miss the callback fires whenever, and on whatever
     * thread, the loader reports.
     */
    public void get(final K key, final CacheCallback<V> cacheCallback) {
        // The entry is read before collection runs, so an entry removed by this very collection is
        // still returned this once.
        final CacheItem<K, V> cacheItem = items.get(key);
        final long now = System.currentTimeMillis();

        if (lastGarbageCollection == null || now - lastGarbageCollection > garbageCollectionThresholdMs) {
            garbageCollection();
            lastGarbageCollection = now;
        }

        if (cacheItem != null) {
            cacheCallback.onSuccess(cacheItem.value);
            // Stamping the use time lets garbageCollection measure idleness; entries never read
            // keep a null use time and expire only by age.
            cacheItem.useTime = System.currentTimeMillis();
        }
        else {
            CallbacksPerKey<V> callbacks = callbacksPerKey.get(key);
            if (callbacks == null) {
                // The first caller for this key builds the group that later callers join.
                callbacks = new CallbacksPerKey<V>(Collections.synchronizedList(new ArrayList<CacheCallback<V>>()));
                callbacks.list.add(cacheCallback);

                final CallbacksPerKey<V> finalCallbacks = callbacks;
                CacheCallback<V> compositeCallback = new CacheCallback<V>() {
                    @Override
                    public void onSuccess(final V value) {
                        CacheItem<K, V> newCacheItem = new CacheItem<K, V>();
                        newCacheItem.key = key;
                        newCacheItem.value = value;
                        newCacheItem.createTime = System.currentTimeMillis();

                        // Publishing the value before taking the lock means a caller that finds
                        // the group gone on retry finds the value in items instead.
                        items.put(key, newCacheItem);

                        finalCallbacks.lock.writeLock().lock();
                        try {
                            for (CacheCallback<V> cacheCallback : finalCallbacks.list) {
                                cacheCallback.onSuccess(value);
                            }
                            // Removing the group under the write lock pairs with the identity
                            // check below: a caller either joins before delivery and is notified,
                            // or sees the group gone and retries.
                            callbacksPerKey.remove(key);
                        } finally {
                            finalCallbacks.lock.writeLock().unlock();
                        }
                    }

                    @Override
                    public void onFailure() {
                        finalCallbacks.lock.writeLock().lock();
                        try {
                            for (CacheCallback<V> cacheCallback : finalCallbacks.list) {
                                cacheCallback.onFailure();
                            }
                            // On failure nothing is cached, so a caller retrying after this
                            // removal starts a fresh load.
                            callbacksPerKey.remove(key);
                        } finally {
                            finalCallbacks.lock.writeLock().unlock();
                        }
                    }
                };

                // putIfAbsent decides which thread starts the load; a thread that lost the race
                // retries and joins the winner's group.
                CallbacksPerKey<V> existing = callbacksPerKey.putIfAbsent(key, callbacks);

                if (existing == null) {
                    loader.load(key, compositeCallback);
                } else {
                    get(key, cacheCallback);
                }
            }
            else {
                boolean added = false;
                callbacks.lock.writeLock().lock();
                try {
                    // The identity check runs under the same lock the delivering callback holds,
                    // so a group that has already been notified is never joined.
                    if (callbacksPerKey.get(key) == callbacks) {
                        callbacks.list.add(cacheCallback);
                        added = true;
                    }
                } finally {
                    callbacks.lock.writeLock().unlock();
                }
                if (!added) {
                    get(key, cacheCallback);
                }
            }
        }
    }

    /**
     * Removes entries idle longer than lastUseThresholdMs or older than createThresholdMs. With
     * the defaults, an entry created at 0 and last read at 1 min is removed by a collection at 4.5
     * min (3.5 min idle > 3). An entry that is never read stays until 10 min.
     */
    public void garbageCollection() {
        Set<K> removalCandidates = new HashSet<>();
        final long now = System.currentTimeMillis();
        for (CacheItem<K, V> cacheItem : items.values()) {
            Long sinceUseMs = cacheItem.useTime != null ? now - cacheItem.useTime : null;
            long sinceCreateMs = now - cacheItem.createTime;
            if ((sinceUseMs != null && sinceUseMs > lastUseThresholdMs) || sinceCreateMs > createThresholdMs) {
                removalCandidates.add(cacheItem.key);
            }
        }
        ((AbstractMap<K, CacheItem<K, V>>) items).keySet().removeAll(removalCandidates);
    }

    private static class CacheItem<K, V> {
        K key;
        V value;
        /**
         * Boxed so that null can mean the entry has not been read since it was created.
         */
        Long useTime;
        long createTime;
    }

    private static class CallbacksPerKey<V> {
        public final List<AsyncCache.CacheCallback<V>> list;
        public final ReadWriteLock lock;

        public CallbacksPerKey(List<CacheCallback<V>> callbacks) {
            this.list = callbacks;
            this.lock = new ReentrantReadWriteLock();
        }

        /**
         * Equality follows the contents of the callback list; get compares groups by identity
         * instead.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CallbacksPerKey<?> that = (CallbacksPerKey<?>) o;

            if (list != null ? !list.equals(that.list) : that.list != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return list != null ? list.hashCode() : 0;
        }
    }

}
