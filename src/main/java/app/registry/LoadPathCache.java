/*
 * Caches load paths by the triple of data, resource and transcode class. A sentinel EMPTY path
 * stands in for null, so a lookup that found nothing is remembered as a miss. get reuses a single
 * MultiClassKey held in an AtomicReference, which saves an allocation on each lookup. put always
 * stores a fresh key because the map keeps it. All map access is synchronized on the map.
 */
package app.registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import transcode.PassThroughDecoder;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import util.MultiClassKey;

/**
 * Contains a thread-safe cache which returns previously calculated load paths for
 * specific data, resource and transcode classes.
 */
public class LoadPathCache {
    // Stored in place of a null path so that misses are cached too.
    private static final LoadPath EMPTY;

    static {
        EMPTY =
                new LoadPath(
                        Object.class,
                        Object.class,
                        Object.class,
                        Collections.singletonList(
                                new DecodePath(
                                        Object.class,
                                        Object.class,
                                        Object.class,
                                        Collections.emptyList(),
                                        new PassThroughDecoder(),
                                        null)),
                        null);
    }

    private final ArrayMap cache = new ArrayMap();
    private final AtomicReference keyRef = new AtomicReference();

    private MultiClassKey obtainKey(Class dataClass, Class resourceClass, Class transcodeClass) {
        // getAndSet(null) takes the spare key exclusively, so two threads never mutate the same
        // key; a thread that finds the slot empty builds its own key.
        MultiClassKey key = (MultiClassKey) keyRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    public LoadPath get(
            Class dataClass, Class resourceClass, Class transcodeClass) {
        final LoadPath path;
        MultiClassKey key = obtainKey(dataClass, resourceClass, transcodeClass);
        synchronized (cache) {
            path = (LoadPath) cache.get(key);
        }

        // The key is returned to the slot only after the lookup is done, because the map compares
        // against it during get.
        keyRef.set(key);

        // Null means this triple was never stored; EMPTY means it was stored with no path, and
        // callers tell the two apart with isEmptyPath.
        return path;
    }

    public boolean isEmptyPath(LoadPath path) {
        return EMPTY.equals(path);
    }

    public void put(
            Class dataClass,
            Class resourceClass,
            Class transcodeClass,
            LoadPath path) {
        synchronized (cache) {
            // A new key is stored because the pooled key used by get is mutated on later lookups
            // and would change an entry already in the map.
            cache.put(
                    new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    path == null ? EMPTY : path);
        }
    }
}
