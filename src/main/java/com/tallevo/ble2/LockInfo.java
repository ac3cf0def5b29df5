/*
 * Holds what the app knows about one lock, keyed by an upper-cased lock id: its Bluetooth address,
 * handshake key and slot, serial number and firmware versions. It saves and restores these through
 * toJson and the JSONObject constructor. refresh starts at most one RefreshTask at a time on a
 * background thread. That task asks the lock for its firmware versions through the Bluetooth
 * agent, records the time, stores this object in PeripheralInfoCache, then notifies every
 * registered listener on the main thread, passing the exception if any step failed. refreshAndWait
 * blocks on that same listener path. LockType maps the lock's numeric type to an enum and back.
 */
package com.tallevo.ble2;

import android.bluetooth.BluetoothAdapter;

import androidx.annotation.Nullable;

import com.bradalia.ble2.exceptions.BluetoothException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.ble2.proto.UnityHostLockInfo;
import com.tallevo.util.Data;
import com.tallevo.util.ThreadUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class LockInfo implements PeripheralInfo {
    /**
     * Version value used when a version could not be read
     */
    static final String VERSION_UNKNOWN = "undefined";
    private static final Logger LOG = LoggerFactory.getLogger(LockInfo.class);
    private final String lockId;
    private final Set<Listener> listeners = new HashSet<>();
    private String bluetoothAddress;
    /**
     * Raw 16-byte key and its slot; a null key goes with slot 0, both in setHandshakeKey and in
     * the JSON constructor.
     */
    private byte[] handshakeKey;
    private int handshakeKeyIndex;
    /**
     * Set only when a refresh succeeds or when restored from JSON; isComplete treats null as never
     * refreshed.
     */
    private Date lastUpdated;
    /**
     * Non-null while a refresh is running. It is guarded by this object's lock in refresh and
     * onRefreshTaskFinished, so a second refresh is ignored until the first finishes.
     */
    private RefreshTask refreshTask;
    private String serialNumber;
    private String chip1FirmwareVersion;
    private String chip2FirmwareVersion;
    /**
     * Built only by RefreshTask as "fullVersion-chip1-chip2" and not written by toJson, so a
     * restored object reads "unknown" until it is refreshed.
     */
    private String fullFirmwareVersionString = "unknown";
    /**
     * Set only from outside through setFirmwareUpdateMap, and not persisted by toJson.
     */
    private Map<String, String> firmwareUpdateMap;

    public LockInfo(final String lockId) {
        if (lockId == null) {
            throw new IllegalArgumentException("LockId cannot be null inside LockInfo constructor");
        }
        // Upper-casing here and in the JSON constructor makes ids compare equal whatever the input
        // case; the conversion uses the default locale.
        this.lockId = lockId.toUpperCase(Locale.getDefault());
    }


    public LockInfo(final JSONObject jsonObject) throws JSONException {
        this.lockId = jsonObject.getString("lockId").toUpperCase(Locale.getDefault());
        // optString yields an empty string, not null, for a missing address, so a restored object
        // may hold "" where setBluetoothAddress would store null.
        this.bluetoothAddress = jsonObject.optString("bluetoothAddress");

        final String handshakeKeyStr = jsonObject.optString("handshakeKey");
        // The slot index is required only when a key is present; getInt throws JSONException if a
        // key exists without an index, and that aborts the whole restore.
        if (!handshakeKeyStr.isEmpty()) {
            this.handshakeKey = Data.hexToBytes(handshakeKeyStr);
            this.handshakeKeyIndex = jsonObject.getInt("handshakeKeyIndex");
        } else {
            this.handshakeKey = null;
            this.handshakeKeyIndex = 0;
        }

        final long lastUpdatedMillis = jsonObject.optLong("lastUpdatedMillis");
        // toJson omits lastUpdatedMillis when lastUpdated is null, and optLong returns 0 for a
        // missing entry, so 0 restores as never refreshed.
        if (lastUpdatedMillis != 0) {
            this.lastUpdated = new Date(lastUpdatedMillis);
        } else {
            this.lastUpdated = null;
        }

        this.serialNumber = jsonObject.optString("serialNumber");
        this.chip1FirmwareVersion = jsonObject.optString("chip1FirmwareVersion");
        this.chip2FirmwareVersion = jsonObject.optString("chip2FirmwareVersion");
    }

    /**
     * Converts a 32-character hex string to 16 bytes, two characters per byte with the high nibble
     * first; for example "0A..." gives a first byte of 0x0A ((0 << 4) + 10). Null input gives
     * null, and any other length throws AssertionError.
     */
    public static byte[] handshakeKey(@Nullable final String handshakeKeyString) {
        if (handshakeKeyString == null) {
            return null;
        }

        final int len = handshakeKeyString.length();
        if (len != 32) {
            throw new AssertionError("Key is not 16 bit!");
        }
        final byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] =
                    (byte)
                            ((Character.digit(handshakeKeyString.charAt(i), 16) << 4)
                                    + Character.digit(handshakeKeyString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Posts each listener call to the main thread instead of calling it on the refresh thread,
     * then clears refreshTask so the next refresh starts a new task. Both steps run under this
     * object's lock.
     */
    private synchronized void onRefreshTaskFinished(final Exception exception) {
        for (final Listener listener : listeners) {
            ThreadUtil.runLaterOnMainThread(() -> {
                listener.onLockInfoUpdated(this, exception);
            });
        }
        refreshTask = null;
    }

    public synchronized void addListener(final Listener listener) {
        listeners.add(listener);
    }

    public String getArmFirmwareVersion() {
        return chip1FirmwareVersion;
    }

    @Override
    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public String getBluetoothFirmwareVersion() {
        return chip2FirmwareVersion;
    }

    public Map<String, String> getFirmwareUpdateMap() {
        return firmwareUpdateMap;
    }

    public String getFullFirmwareVersion() {
        return fullFirmwareVersionString;
    }

    public byte[] getHandshakeKey() {
        return handshakeKey;
    }

    public int getHandshakeKeyIndex() {
        return handshakeKeyIndex;
    }

    public String getLockId() {
        return lockId;
    }

    @Override
    public String getPeripheralId() {
        return getLockId();
    }

    @Override
    public PeripheralType getPeripheralType() {
        return PeripheralType.Lock;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getZwaveFirmwareVersion() {
        return chip1FirmwareVersion;
    }

    public boolean isComplete() {
        return lastUpdated != null;
    }

    /**
     * A call made while a task is running is dropped, not queued; a caller that wants that result
     * must register a listener, as refreshAndWait does.
     */
    public synchronized void refresh(final AugustBluetoothAgent bleAgent, final LockType lockType) {
        if (refreshTask == null) {
            LOG.info("Starting background task to get LockInfo from the lock over Bluetooth");
            refreshTask = new RefreshTask(bleAgent, lockType);
            ThreadUtil.runNowInBackground(refreshTask);
        } else {
            LOG.info("refresh called when we're already running a refreshTask. This call will be ignored");
        }
    }

    public void refreshAndWait(
            final AugustBluetoothAgent bleAgent, final LockInfo.LockType lockType)
            throws BluetoothException, InterruptedException {

        // Local listener that records the refresh outcome and releases the latch once; it runs on
        // the main thread through onRefreshTaskFinished.
        class BlockingListener implements Listener {
            final CountDownLatch doneGettingLockInfo = new CountDownLatch(1);
            Exception exception;

            @Override
            public void onLockInfoUpdated(final LockInfo lockInfo, final Exception exception) {
                this.exception = exception;
                doneGettingLockInfo.countDown();
            }
        }

        final BlockingListener listener = new BlockingListener();
        // Registering before refresh means the finish callback cannot be missed; if a refresh is
        // already running, this wait attaches to it instead of starting another.
        addListener(listener);
        refresh(bleAgent, lockType);
        try {
            // Waits with no timeout and returns only when the refresh task reports back, or throws
            // InterruptedException if this thread is interrupted; the finally still unregisters
            // the listener.
            listener.doneGettingLockInfo.await();
        } finally {
            removeListener(listener);
        }

        // Only BluetoothException and InterruptedException reach the caller; any other failure,
        // such as a JSONException while reading versions, is logged and refreshAndWait returns
        // normally.
        if (listener.exception != null) {
            if (listener.exception instanceof BluetoothException) {
                throw (BluetoothException)listener.exception;
            } else if (listener.exception instanceof InterruptedException) {
                throw (InterruptedException)listener.exception;
            } else {
                LOG.error(
                        "Unhandled exception inside LockInfo.refreshAndWait", listener.exception);
            }
        }

    }

    public synchronized void removeListener(final Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setBluetoothAddress(final String newAddress) {
        // Null or empty clears the address rather than storing an empty string.
        if (newAddress == null || newAddress.isEmpty()) {
            LOG.warn("Setting Bluetooth address to be null for lockId {}", this.lockId);
            this.bluetoothAddress = null;
            return;
        }

        // A malformed address is only logged; it is still stored below.
        if (!BluetoothAdapter.checkBluetoothAddress(newAddress)) {
            LOG.warn(
                    "Bluetooth address '{}' appears to be incorrect. It might not work", newAddress);
        }

        // Stored upper-cased so the change check ignores case; for example "aa:bb:..." set after
        // "AA:BB:..." logs no change.
        final String newUpperCase = newAddress.toUpperCase(Locale.getDefault());
        if (!newUpperCase.equals(this.bluetoothAddress)) {
            LOG.warn(
                    "Changing the Bluetooth address for lockId {} from oldAddress = '{}' to newAddress = '{}'",
                    lockId,
                    bluetoothAddress,
                    newAddress.toUpperCase(Locale.getDefault()));
        }
        this.bluetoothAddress = newUpperCase;
    }

    public void setBluetoothFirmwareVersion(final String bluetoothFirmwareVersion) {
        this.chip2FirmwareVersion = bluetoothFirmwareVersion;
        LOG.info("LockId {} is running Bluetooth firmware version {}", lockId, chip2FirmwareVersion);
    }

    public void setFirmwareUpdateMap(final Map<String, String> map) {
        firmwareUpdateMap = map;
    }

    public void setHandshakeKey(final @Nullable String newHandshakeKeyStr, final int handshakeKeyIndex) {
        LOG.debug(
                "Changing handshake key at slot {} from {} to {}",
                handshakeKeyIndex,
                AugustEncryption.Companion.getLoggableHandshakeKey(handshakeKey),
                AugustEncryption.Companion.getLoggableHandshakeKey(handshakeKey(newHandshakeKeyStr)));
        // handshakeKey is already evaluated in the log arguments above, before this assignment, so
        // a string that is not 32 characters throws there and leaves both fields unchanged. A null
        // string clears the key and resets the slot to 0.
        this.handshakeKey = handshakeKey(newHandshakeKeyStr);
        this.handshakeKeyIndex = (newHandshakeKeyStr == null) ? 0 : handshakeKeyIndex;
    }

    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
        LOG.info("LockId {} has serial number {}", lockId, serialNumber);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("lockId", lockId);
        object.put("bluetoothAddress", bluetoothAddress);
        // Key and slot are written together, matching the JSON constructor, which reads the slot
        // only when a key is present.
        if (handshakeKey != null) {
            object.put("handshakeKey", Data.bytesToHex(handshakeKey));
            object.put("handshakeKeyIndex", handshakeKeyIndex);
        }
        if (lastUpdated != null) {
            object.put("lastUpdatedMillis", lastUpdated.getTime());
        }
        object.put("serialNumber", serialNumber);
        object.put("chip1FirmwareVersion", chip1FirmwareVersion);
        object.put("chip2FirmwareVersion", chip2FirmwareVersion);
        return object;
    }

    static private final String JUPITER_BLUETOOTH_ADDRESS_PREFIX = "78:9C:85";

    /**
     * Declaration order matters because getIntType and isAtLeast rely on ordinals.
     */
    public enum LockType {
            Unknown,
            Helios,
            Jupiter,

        Europa {
            @Override
            public boolean supportsDoorState() {
                return true;
            }
        },

        Callisto {
            @Override
            public boolean supportsDoorState() {
                return true;
            }
        },

        UnityGen1 {
            @Override
            public boolean isModule() {
                return true;
            }

            @Override
            public boolean supportsDoorState() {
                return true;
            }

            @Override
            public int getIntType() {
                return 1001;
            }
        };

        /**
         * Reverses getIntType: 1 to 4 follow declaration order, 1001 is UnityGen1, and any other
         * number becomes Unknown rather than failing.
         */
        public static LockType valueOf(int intType) {
            switch (intType) {
                case 1:
                    return Helios;
                case 2:
                    return Jupiter;
                case 3:
                    return Europa;
                case 4:
                    return Callisto;
                case 1001:
                    return UnityGen1;
                default:
                    return Unknown;
            }
        }

        /**
         * The ordinal matches the numeric type for every constant but UnityGen1, which overrides
         * it: Unknown is 0, Helios 1, Callisto 4, and UnityGen1 is 1001 instead of its ordinal 5.
         */
        public int getIntType() {
            return this.ordinal();
        }

        /**
         * Compares declaration order, not numeric types; for example Europa.isAtLeast(Jupiter) is
         * true (3 >= 2), and UnityGen1 counts as at least every other type.
         */
        public boolean isAtLeast(LockType lockType) {
            return this.ordinal() >= lockType.ordinal();
        }

        @Deprecated
        public boolean isModule() {
            return false;
        }

        @Deprecated
        public boolean supportsDoorState() {
            return false;
        }
    }

    public interface Listener {
        void onLockInfoUpdated(final LockInfo lockInfo, final Exception exception);
    }

    /**
     * Runs on a background thread, writes the outer object's version and timestamp fields
     * directly, then reports through onRefreshTaskFinished.
     */
    protected class RefreshTask implements Runnable {
        private static final String FORMAT_VERSION = "%s-%s-%s";
        final AugustBluetoothAgent bluetoothAgent;
        private final LockType type;

        public RefreshTask(final AugustBluetoothAgent bluetoothAgent, final LockType lockType) {
            this.bluetoothAgent = bluetoothAgent;
            this.type = lockType;
        }

        private String loadVersionString()
                throws BluetoothException, InterruptedException, JSONException {
            // Unknown matches no case, so it keeps "undefined" and leaves chip1FirmwareVersion as
            // it was.
            String fullVersionStr = VERSION_UNKNOWN;

            switch (type) {
                case Callisto -> {
                    fullVersionStr = VERSION_UNKNOWN;
                    chip1FirmwareVersion = VERSION_UNKNOWN;
                }
                case Europa -> {
                    fullVersionStr = VERSION_UNKNOWN;
                    // Europa asks for the Z-Wave version only when the lock reports Z-Wave as
                    // enabled. The status value is cast to String, so a reply of another type
                    // throws ClassCastException, which run passes to the listeners.
                    if (bluetoothAgent.sendGetZWaveEnabledAndWait()) {
                        chip1FirmwareVersion = (String)bluetoothAgent.sendGetStatusAndWait("ZWAVE_VERSION");
                    } else {
                        chip1FirmwareVersion = VERSION_UNKNOWN;
                    }
                }
                case Jupiter, Helios -> {
                    // Only Jupiter and Helios supply a first part other than "undefined", taken
                    // from the lock's GIT_HASH status.
                    fullVersionStr = (String)bluetoothAgent.sendGetStatusAndWait("GIT_HASH");
                    chip1FirmwareVersion = (String)bluetoothAgent.sendGetStatusAndWait("ARM_VERSION");
                }
                case UnityGen1 -> {
                    fullVersionStr = VERSION_UNKNOWN;
                    final JSONObject hostLockInfoResp = bluetoothAgent.sendGetUnityHostLockInfoAndWait();
                    // Reads the numeric host firmware version from the host lock info reply and
                    // turns it into a version string; a missing field throws JSONException.
                    chip1FirmwareVersion = UnityHostLockInfo.getYaleFirmwareSemver(hostLockInfoResp.getLong("hostFirmwareVersion"));
                }
            }

            // For example, a Jupiter lock with hash "abc", ARM version "1.2" and chip2 "3.4"
            // yields "abc-1.2-3.4". chip2 is never read here, only set through
            // setBluetoothFirmwareVersion, and a null value formats as "null".
            fullVersionStr = String.format(FORMAT_VERSION, fullVersionStr, chip1FirmwareVersion, chip2FirmwareVersion);
            return fullVersionStr;
        }

        @Override
        public void run() {
            try {
                LOG.info("Refreshing LockInfo over Bluetooth for lock {}", lockId);
                fullFirmwareVersionString = loadVersionString();
                // Set only after the versions load, so a failed refresh leaves isComplete
                // unchanged; caching comes after this, so the cached object carries the new time.
                lastUpdated = new Date();
                PeripheralInfoCache.getInstance().putPeripheralInfo(LockInfo.this);
                LOG.info("Finished refreshing LockInfo over Bluetooth for lock {}", lockId);
                onRefreshTaskFinished(null);
            } catch (Exception exception) {
                // Any Exception, including an interrupt, ends the task and goes to the listeners,
                // and refreshTask is cleared either way.
                onRefreshTaskFinished(exception);
            }
        }
    }
}
