// Stands in for the core SDK's map of keys to lists of values, in insertion order.
package com.estimote.coresdk.common.internal.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LinkedMultimap<K, V> {
    private final Map<K, List<V>> map = new LinkedHashMap<>();

    public synchronized void put(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        values.add(value);
    }

    public synchronized List<V> getAll(K key) {
        List<V> values = map.get(key);
        return values == null ? Collections.<V>emptyList() : new ArrayList<>(values);
    }

    public synchronized boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public synchronized List<V> remove(K key) {
        return map.remove(key);
    }
}
