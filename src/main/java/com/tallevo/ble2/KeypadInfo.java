package com.tallevo.ble2;

import android.bluetooth.BluetoothAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.util.Data;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about a keypad.
 */
public class KeypadInfo implements PeripheralInfo {
    private static final Logger LOG = LoggerFactory.getLogger(KeypadInfo.class);
    private String bluetoothAddress;
    private String firmwareVersion;
    private byte[] handshakeKey;
    // The serial number of this keypad. This cannot be set or changed after construction.
    private final String serialNumber;
    // The ID of the lock that this keypad is associated with.
    private String lockId;
    private byte[] lockHandshakeKey;

    /**
     * Create from a serial number.
     *
     * @param serialNumber The serial number of the keypad
     */
    public KeypadInfo(String serialNumber) {
        // Locale.ROOT keeps the uppercasing the same on every device locale. A null serial number
        // throws here.
        this.serialNumber = serialNumber.toUpperCase(Locale.ROOT);
    }

    /**
     * Create from JSON.
     *
     * @param json JSON created from an object created with {@link KeypadInfo#toJson()}.
     * @throws JSONException if the JSON is invalid
     */
    public KeypadInfo(JSONObject json) throws JSONException {
        // A missing serial number throws JSONException. The optional fields use optString, which
        // gives an empty string, not null, when the key is absent.
        serialNumber = json.getString("serialNumber").toUpperCase(Locale.ROOT);
        bluetoothAddress = json.optString("bluetoothAddress");

        String handshakeKeyHex = json.optString("handshakeKey");
        // An empty hex string means no key was stored. The field stays null so toJson omits it
        // again.
        if (!handshakeKeyHex.isEmpty()) {
            handshakeKey = Data.hexToBytes(handshakeKeyHex);
        } else {
            handshakeKey = null;
        }

        lockId = json.optString("lockId");
        String lockHandshakeKeyHex = json.optString("lockHandshakeKey");
        if (!lockHandshakeKeyHex.isEmpty()) {
            lockHandshakeKey = Data.hexToBytes(lockHandshakeKeyHex);
        } else {
            lockHandshakeKey = null;
        }
    }

    /**
     * @return the {@link String} representing a bluetooth address, or {@code null} if not yet set
     */
    @Override
    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public byte[] getHandshakeKey() {
        return handshakeKey;
    }

    /**
     * @return The lock handshake key.
     */
    public byte[] getLockHandshakeKey() {
        return lockHandshakeKey;
    }

    /**
     * @return the {@link String} LockId this keypad is associated with, or {@code null} if not yet set
     */
    public String getLockId() {
        return lockId;
    }

    @Override
    public String getPeripheralId() {
        return getSerialNumber();
    }

    @Override
    public PeripheralType getPeripheralType() {
        return PeripheralType.Keypad;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public void setBluetoothAddress(String newAddress) {
        // Both null and empty clear the address.
        if (newAddress == null || newAddress.isEmpty()) {
            LOG.warn("Setting Bluetooth address to be null for keypad {}", serialNumber);
            bluetoothAddress = null;
            return;
        }

        // A malformed address is only logged. It is still stored below.
        if (!BluetoothAdapter.checkBluetoothAddress(newAddress)) {
            LOG.warn("Bluetooth address '{}' appears to be incorrect. It might not work", newAddress);
        }

        String oldAddress = bluetoothAddress;
        String newAddressUpper = newAddress.toUpperCase(Locale.ROOT);
        // The check compares the uppercased value, so a change in case alone is not logged as a
        // change. The stored address is always uppercase after this setter.
        if (!newAddressUpper.equals(oldAddress)) {
            LOG.warn("Changing the Bluetooth address for keypad {} from oldAddress = '{}' to newAddress = '{}'",
                    serialNumber, oldAddress, newAddress.toUpperCase(Locale.ROOT));
        }
        bluetoothAddress = newAddressUpper;
    }

    protected void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        LOG.info("Keypad {} is running firmware version {}", serialNumber, firmwareVersion);
    }

    public void setHandshakeKey(byte[] handshakeKey) {
        // Keys reach the log only through getLoggableHandshakeKey, never as the raw array.
        LOG.debug("Changing handshake key for keypad {} from {} to {}",
                this.serialNumber,
                AugustEncryption.Companion.getLoggableHandshakeKey(this.handshakeKey),
                AugustEncryption.Companion.getLoggableHandshakeKey(handshakeKey));
        this.handshakeKey = handshakeKey;
    }

    /**
     * Set the lock handshake key.
     */
    public void setLockHandshakeKey(byte[] lockHandshakeKey) {
        LOG.debug("Changing lockHandshakeKey for keypad {} from {} to {}",
                this.serialNumber,
                AugustEncryption.Companion.getLoggableHandshakeKey(this.lockHandshakeKey),
                AugustEncryption.Companion.getLoggableHandshakeKey(lockHandshakeKey));
        this.lockHandshakeKey = lockHandshakeKey;
    }

    protected void setLockId(String lockId) {
        // A null lockId throws here.
        lockId = lockId.toUpperCase(Locale.ROOT);
        this.lockId = lockId;
        LOG.debug("Keypad {} is now associated with lockId {}", serialNumber, lockId);
    }

    /**
     * Create a JSON object containing the serial number, Bluetooth address, lock ID and keys.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("serialNumber", serialNumber);
        // With org.json, putting a null value leaves the key out. Reading it back then yields an
        // empty string.
        json.put("bluetoothAddress", bluetoothAddress);
        // Keys are written only when set. The JSON constructor reads a missing key back as null.
        if (handshakeKey != null) {
            json.put("handshakeKey", Data.bytesToHex(handshakeKey));
        }
        json.put("lockId", lockId);
        if (lockHandshakeKey != null) {
            json.put("lockHandshakeKey", Data.bytesToHex(lockHandshakeKey));
        }
        return json;
    }
}
