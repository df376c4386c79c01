/*
 * Keeps values in a synchronized map behind soft references, so the garbage collector may reclaim
 * them under memory pressure; get and remove return null both for missing keys and for reclaimed
 * values.
 */
package com.nordemex.core.cache;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 图片内存缓存
 */
public class ZFMemoryCache<K, V> {
    private final Map<K, SoftReference<V>> softMap = Collections.synchronizedMap(new HashMap<K, SoftReference<V>>());

    public ZFMemoryCache() {
    }

    public V get(String key) {
        V result = null;
        SoftReference<V> reference = softMap.get(key);

        if (reference != null)
            result = reference.get();

        return result;
    }

    public boolean put(K key, V value) {
        softMap.put(key, new SoftReference<V>(value));
        return true;
    }

    public V remove(K key) {
        SoftReference<V> ref = this.softMap.remove(key);
        return ref == null ? null : ref.get();
    }

    public Collection<K> keys() {
        // Iterating a synchronized map's key view needs the map's own lock, so the copy is taken
        // under it.
        synchronized (this.softMap) {
            return new HashSet<K>(this.softMap.keySet());
        }
    }

    public void clear() {

        this.softMap.clear();
    }
}
