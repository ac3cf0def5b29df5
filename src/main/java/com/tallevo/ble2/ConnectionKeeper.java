/*
 * Keeps a reference count per connection callback in a map guarded by the instance lock, so every
 * public method is synchronized. add increments a callback's count, and remove decrements it and
 * drops the entry when it reaches zero. getConnection hands out a snapshot of the callbacks that
 * still hold a reference.
 */
package com.tallevo.ble2;

import androidx.collection.ArrayMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ConnectionKeeper {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectionKeeper.class);
    /**
     * Each key is a callback and its value is how many adds it has not yet matched with removes;
     * remove deletes the key instead of storing zero.
     */
    private final ArrayMap<AugustBluetoothManager.GetConnectionCallback, Integer> connectionCallbacks = new ArrayMap<>();


    /**
     * Adds a reference for the callback.
     *
     * @return true once the callback holds at least one reference
     */
    public synchronized boolean add(AugustBluetoothManager.GetConnectionCallback getConnectionCallback) {
        // Starting at zero makes a first add store 1; a second add of the same callback reads 1
        // and stores 2.
        Integer references = 0;
        if (connectionCallbacks.containsKey(getConnectionCallback)) {
            references = connectionCallbacks.get(getConnectionCallback);
        }
        LOG.info("add {} which had {} references", getConnectionCallback, references);
        references++;
        connectionCallbacks.put(getConnectionCallback, references);
        return references >= 1;
    }

    public synchronized void clear() {
        LOG.info("clear while size is {}", connectionCallbacks.size());
        connectionCallbacks.clear();
    }

    public synchronized Set<AugustBluetoothManager.GetConnectionCallback> getConnection() {
        Set<AugustBluetoothManager.GetConnectionCallback> keySet = new HashSet<>(connectionCallbacks.keySet());
        LOG.info("getConnection with {} connections", keySet.size());
        // This is a read-only copy of the key set, so later add or remove calls do not show
        // through it.
        return Collections.unmodifiableSet(keySet);
    }

    public synchronized boolean isEmpty() {
        LOG.info("is empty:{}", connectionCallbacks.isEmpty());
        return connectionCallbacks.isEmpty();
    }

    /**
     * @return true if we could remove the callback (and had it before)
     */
    public synchronized boolean remove(AugustBluetoothManager.GetConnectionCallback getConnectionCallback) {
        // A null count means the callback was never added or was already fully removed, so nothing
        // changes and false is returned.
        final Integer references = connectionCallbacks.get(getConnectionCallback);
        if (references == null) {
            LOG.info("try to remove {} but we have no references", getConnectionCallback);
            return false;
        }
        LOG.info("try to remove {} with {} references", getConnectionCallback, references);
        Integer remaining = references - 1;
        // With a count of 1 the remaining 0 deletes the key, so size and isEmpty only see
        // referenced callbacks; a count of 3 stores 2.
        if (remaining <= 0) {
            connectionCallbacks.remove(getConnectionCallback);
        } else {
            connectionCallbacks.put(getConnectionCallback, remaining);
        }
        return true;
    }

    public synchronized int size() {
        LOG.info("size is {}", connectionCallbacks.size());
        return connectionCallbacks.size();
    }
}
