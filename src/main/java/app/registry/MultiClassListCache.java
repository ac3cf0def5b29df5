/*
 * Caches a list of classes per data, resource and transcode class triple. get borrows a reusable
 * key from keyRef and returns it after the lookup, and put stores a fresh key. A null result from
 * get means no entry was found.
 */
package app.registry;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import util.MultiClassKey;

public class MultiClassListCache {
    private final AtomicReference keyRef = new AtomicReference();
    private final ArrayMap cache = new ArrayMap();

    public List get(
            Class dataClass, Class resourceClass, Class transcodeClass) {
        // Taking the key with getAndSet(null) keeps concurrent callers from mutating the same key;
        // one that finds the slot empty allocates a new key.
        MultiClassKey key = (MultiClassKey) keyRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(dataClass, resourceClass, transcodeClass);
        } else {
            key.set(dataClass, resourceClass, transcodeClass);
        }
        List<Class> result;
        synchronized (cache) {
            result = (List<Class>) cache.get(key);
        }
        keyRef.set(key);
        return result;
    }

    public void put(
            Class dataClass,
            Class resourceClass,
            Class transcodeClass,
            List classes) {
        synchronized (cache) {
            // A fresh key is used here so that later reuse of the pooled key cannot alter a key
            // already stored.
            cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), classes);
        }
    }
}
