package com.tallevo.ble2;

import androidx.annotation.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Cache for storing various attributes about peripherals
 */
public class PeripheralInfoCache {
    private static final Logger LOG = LoggerFactory.getLogger(PeripheralInfoCache.class);
    private static final String SHARED_PREFS_FILE_NAME = "PeripheralInfoCache";

    /**
     * The only instance of this class should be created using createInstance()
     */
    @SuppressWarnings("AccessStaticViaInstance")
    @VisibleForTesting
    /* default */ static PeripheralInfoCache instance;

    /**
     * Keys are always upper-cased with Locale.ROOT on put, get and remove, so "aa:bb" and "AA:BB"
     * share one entry. Locale.ROOT avoids locale-specific case rules such as the Turkish dotless
     * i.
     */
    private final Map<String, PeripheralInfo> map = new HashMap<>();

    public static PeripheralInfoCache createInstance() {
        // Locking on the class means concurrent first calls create one instance. Later calls only
        // log a warning and return the existing one.
        synchronized (PeripheralInfoCache.class) {
            if (instance == null) {
                instance = new PeripheralInfoCache();
            } else {
                LOG.warn("Duplicate call to PeripheralInfoCache.createInstance().  You only need to call this function once.  Afterwards, use getInstance()");
            }
            return instance;
        }
    }

    public static PeripheralInfoCache getInstance() {
        // Throws until createInstance has run at least once.
        if (instance == null) {
            throw new IllegalStateException("Can't getInstance for PeripheralInfoCache because singleton has not yet been created." +
                    "You need to call createInstance first");
        }

        return instance;
    }

    /**
     * Clears all saved data from the cache
     */
    public void clear() {
        LOG.info("Clearing all saved data from the PeripheralInfoCache");
        // Only the in-memory map is cleared.
        map.clear();
    }

    /**
     * Retrieves keypad-specific information about this <b>bluetoothAddress</b>,
     * or null if we don't have any info cached
     *
     * @param bluetoothAddress the id of the peripheral to get information about
     * @return the keypad info for <b>bluetoothAddress</b> or null
     */
    @SuppressWarnings("WeakerAccess")
    public KeypadInfo getKeypadInfo(String bluetoothAddress) {
        PeripheralInfo peripheralInfo = getPeripheralInfo(bluetoothAddress);
        if (peripheralInfo != null) {
            // Both the type and the class are checked, so an entry that reports Keypad but is not
            // a KeypadInfo yields null rather than a ClassCastException.
            if (peripheralInfo.getPeripheralType() == PeripheralInfo.PeripheralType.Keypad &&
                    peripheralInfo instanceof KeypadInfo) {
                return (KeypadInfo) peripheralInfo;
            }
        }

        return null;
    }

    /**
     * Retrieves lock-specific information about this <b>bluetoothAddress</b>,
     * or null if we don't have any info cached
     *
     * @param bluetoothAddress the id of the peripheral to get information about
     * @return the lock info for <b>bluetoothAddress</b> or null
     */
    public LockInfo getLockInfo(String bluetoothAddress) {
        PeripheralInfo peripheralInfo = getPeripheralInfo(bluetoothAddress);
        if (peripheralInfo != null) {
            if (peripheralInfo.getPeripheralType() == PeripheralInfo.PeripheralType.Lock &&
                    peripheralInfo instanceof LockInfo) {
                return (LockInfo) peripheralInfo;
            }
        }

        return null;
    }

    /**
     * Retrieves information about the specified peripheral
     *
     * @param bluetoothAddress id that uniquely identifies the remote peripheral
     * @return the attributes for the specified id, or null if we have no data for that id
     */
    public PeripheralInfo getPeripheralInfo(String bluetoothAddress) {
        // A null address throws NullPointerException here, while put and remove reject null with
        // IllegalArgumentException.
        return map.get(bluetoothAddress.toUpperCase(Locale.ROOT));
    }

    /**
     * Associates the <b>peripheralInfo</b> with the id defined in <b>peripheralInfo.peripheralId</b>
     *
     * @param peripheralInfo the peripheral info to store in the cache
     */
    public void putPeripheralInfo(PeripheralInfo peripheralInfo) {
        if (peripheralInfo == null) {
            throw new IllegalArgumentException("PeripheralInfo cannot be null inside putPeripheralInfo");
        }

        if (peripheralInfo.getPeripheralId() == null) {
            throw new IllegalArgumentException("peripheralInfo.peripheralId cannot be null inside putPeripheralInfo");
        }

        LOG.debug("Updating PeripheralInfoCache for peripheral {}", peripheralInfo.getPeripheralId());
        // A later put for the same id, in any letter case, replaces the earlier entry.
        map.put(peripheralInfo.getPeripheralId().toUpperCase(Locale.ROOT), peripheralInfo);
    }

    /**
     * Disassociates the information in the cache that is stored under the given id
     *
     * @param bluetoothAddress the id of the cached information that we want to remove
     */
    public void removePeripheralId(String bluetoothAddress) {
        if (bluetoothAddress == null) {
            throw new IllegalArgumentException("peripheralId cannot be null inside removePeripheralId");
        }

        LOG.debug("Removing peripheralId {} from PeripheralInfoCache", bluetoothAddress);
        // Removing an id that is not cached does nothing.
        map.remove(bluetoothAddress.toUpperCase(Locale.ROOT));
    }
}
