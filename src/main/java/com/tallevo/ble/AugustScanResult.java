/*
 * Wraps one Bluetooth LE scan result, from either the Android platform scanner or the Nordic
 * compatibility scanner, and reads identifiers out of it. Each constructor copies the device,
 * RSSI, manufacturer-specific data and raw record bytes, then walks the raw record as
 * length-type-data items. getLockId picks the first manufacturer block present in a fixed order
 * and slices a 16-byte id from it, getKeypadSerialNumber matches the device name against a
 * pattern, and isConnectable inspects the tail of the record. Equality and hashing rest on the
 * device alone, while sorting puts stronger RSSI first.
 */
package com.tallevo.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.util.Data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AugustScanResult implements Comparable<AugustScanResult> {

    private static final Logger LOG = LoggerFactory.getLogger(AugustScanResult.class);

    private static final int MANUFACTURER_ID_APPLE = 0x004C;
    private static final int MANUFACTURER_ID_KCTECHNOLOGIES = 0x0016;
    private static final int MANUFACTURER_ID_AUGUST = 0x01D1;

    /**
     * Captures the part after "August " only when the whole name is K, one or more digits, G and
     * exactly seven letters or digits; any text before or after makes the match fail.
     */
    private static final Pattern KEYPAD_DEVICE_NAME_REGEX_PATTERN = Pattern.compile("^August (K\\d+G[a-zA-Z0-9]{7})$");

    public final BluetoothDevice device;
    public final int rssi;

    /**
     * Keyed by manufacturer id and read only through getManufacturerSpecificData.
     */
    private final SparseArray<byte[]> manufacturerSpecificData;

    public final byte[] scanRecord;

    public AugustScanResult(ScanResult scanResult) {
        this.device = scanResult.getDevice();
        this.rssi = scanResult.getRssi();
        this.manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData();

        this.scanRecord = scanResult.getScanRecord().getBytes();

        // Runs last because it reads scanRecord, which must already be assigned.
        parseEirData();
    }

    public AugustScanResult(no.nordicsemi.android.support.v18.scanner.ScanResult result) {
        this.device = result.getDevice();
        this.rssi = result.getRssi();
        this.manufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData();

        this.scanRecord = result.getScanRecord().getBytes();

        parseEirData();
    }

    private byte[] getManufacturerSpecificData(int id) {
        return manufacturerSpecificData.get(id);
    }

    /**
     * Walks scanRecord item by item, where each item is a length byte, then a type byte, then
     * length minus one data bytes. The loop stops at the end of the array or at a zero length
     * byte, and any exception during the walk is logged rather than thrown, so construction still
     * completes.
     */
    private void parseEirData() {
        int cursor = 0;
        try {
            while (cursor < scanRecord.length) {
                // Each record has length followed by 1 byte of type and (length - 1) bytes of
                // data
                byte recordLength = scanRecord[cursor++];
                if (recordLength == 0) {
                    // End of advertising data
                    break;
                }

                EirItem eir = new EirItem();
                // Masking with 0xFF turns the signed byte into 0..255, so type values above 127 do
                // not come out negative.
                eir.type = (int) (scanRecord[cursor++] & 0x0FF); // convert to uint8
                eir.dataBytes = Data.extractBytes(scanRecord, cursor,
                        /*length*/(recordLength & 0x0FF) - 1 /*exclude type byte*/);
                // Example: a length byte of 3 means one type byte plus two data bytes; the cursor
                // has already passed the type, so it advances by 2 to land on the next length
                // byte.
                cursor += (recordLength & 0x0FF) - 1;
            }
        } catch (Exception e) {
            LOG.error("Unable to parseEirData out of Bluetooth scanRecord.  "
                    + "On Android 4.4, this means that you won't be able to identify a lock",
                    e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof AugustScanResult) {
            AugustScanResult that = (AugustScanResult) other;
            // Only the device is compared, so two scans of the same peripheral with different RSSI
            // or payload are equal; hashCode follows the same rule.
            return this.device.equals(that.device);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @SuppressLint("DefaultLocale")
    @Override
    @NonNull
    public String toString() {
        if (device != null) {
            String deviceName = null;
            try {
                deviceName = device.getName();
            } catch(NullPointerException e) {
                // getName() can throw a NullPointerException; the name is then treated as unknown.
                LOG.debug("BluetoothDevice.getName() threw a NullPointerException. We think this is just a bug in "
                        + "the Android SDK, so we're ignoring it");
            }
            // getLockId is called here, so formatting a result also emits its debug or error
            // logging.
            return String.format("AugustScanResult name='%s' lockId=%s address=%s rssi=%d",
                    deviceName, getLockId(), device.getAddress(), this.rssi);
        }
        return "AugustScanResult with device=null";
    }

    /**
     * Tries the KCTECHNOLOGIES block, then APPLE, then AUGUST, and uses the first one present.
     * Returns the 16 id bytes as hex, or null when no block is present or the chosen block is
     * shorter than 18 bytes.
     */
    public String getLockId() {
        byte[] data = getManufacturerSpecificData(MANUFACTURER_ID_KCTECHNOLOGIES);
        boolean isAugust = false;

        if (null == data) {
            data = getManufacturerSpecificData(MANUFACTURER_ID_APPLE);
            if (null == data) {
                data = getManufacturerSpecificData(MANUFACTURER_ID_AUGUST);
                if (data == null) {
                    LOG.debug("Could not find manufacturer data in scan record {}"
                            + ". This usually means that the peripheral is use",
                            Data.bytesToHex(scanRecord));
                    return null;
                }
                // Only the AUGUST block sets this flag, and with it the id is taken from the end
                // of the block instead of from offset 2.
                isAugust = true;
            }
        }

        final int lockIdOffset = 2;
        final int lockIdLength = 16;
        final int requiredLength = lockIdOffset + lockIdLength;

        // The 18-byte minimum applies to every source, even though the AUGUST branch reads only
        // the last 16 bytes.
        if (data.length < requiredLength) {
            LOG.error("Manufacturer data is too short.  Only {} bytes, expected at least {}",
                    data.length, requiredLength);
            return null;
        }

        byte[] lockIdBytes;
        if (isAugust) {
            // Example: a 20-byte block yields bytes 4 through 19.
            lockIdBytes = Data.extractBytes(data, data.length - 16, 16);
        } else {
            // Always bytes 2 through 17, however far the block extends past 18 bytes.
            lockIdBytes = Data.extractBytes(data, 2, 16);
        }
        String lockIdHex = Data.bytesToHex(lockIdBytes);
        LOG.debug("ScanRecord={}\n ManufacturerData={}\n"
                + " LockId={}", Data.bytesToHex(scanRecord),
                Data.bytesToHex(data),
                lockIdHex);
        return lockIdHex;
    }

    /**
     * Returns the captured group of the keypad name pattern, or null when the name does not match.
     * A null name makes matcher throw, which is caught and also yields null.
     */
    public String getKeypadSerialNumber() {
        String deviceName = null;
        try {
            deviceName = device.getName();
            Matcher matcher = KEYPAD_DEVICE_NAME_REGEX_PATTERN.matcher(deviceName);
            // find acts as a full match here because the pattern is anchored at both ends.
            if (matcher.find()) {
                return matcher.group(1);
            } else {
                LOG.warn("Could not extract keypad serial number from device name '{}'."
                                + " Maybe this is not a production Mercury keypad?",
                        deviceName);
                return null;
            }
        } catch (Exception e) {
            LOG.error("Failed to extract keypad serial number from deviceName `{}`",
                    deviceName, e);
            return null;
        }
    }

    @Override
    public int compareTo(@NonNull AugustScanResult another) {
        // Equal devices compare as 0 whatever their RSSI; for different devices with equal RSSI
        // the order follows the device address.
        if (this.equals(another)) {
            return 0;
        }

        // A result with a stronger RSSI sorts first
        if (this.rssi > another.rssi) {
            // Example: an RSSI of -40 against -70 returns -1, so the -40 result sorts first.
            return -1;
        } else if (this.rssi < another.rssi) {
            return 1;
        }
        // Ties on RSSI fall back to address order, so distinct devices never compare as 0 and are
        // not dropped from sorted sets.
        return this.device.getAddress().compareTo(another.device.getAddress());
    }

    public boolean isConnectable() {
        // Any non-zero byte in the scan response part of the record counts as connectable
        final int RESPONSE_DATA_OFFSET = 32;
        // A record of 32 bytes or fewer has no scan response part and reports not connectable.
        if (scanRecord.length <= RESPONSE_DATA_OFFSET) {
            return false;
        }
        boolean allZeroResponse = true;
        // Example: a 62-byte record with a single non-zero byte at index 40 gives true.
        for (int i = RESPONSE_DATA_OFFSET; i < scanRecord.length; i++) {
            allZeroResponse = allZeroResponse && scanRecord[i] == 0;
        }
        return ! allZeroResponse;
    }

    private static class EirItem {
        public int type;
        public byte[] dataBytes;
    }
}
