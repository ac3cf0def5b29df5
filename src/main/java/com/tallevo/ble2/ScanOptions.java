/*
 * Describes a bluetooth scan. Each concrete subclass picks either the lock table or the keypad
 * table of service and characteristic pairs through toServiceUuids, and toUuids flattens that
 * table into the distinct service UUIDs. The AllDevices branch carries a required callback for
 * when a scan over nearby devices finishes. ConnectToBluetoothAddress, ConnectToLockId and
 * ConnectToKeypadSerial instead carry the single address, lock id or serial number to look for.
 * Every instance also holds its own scan timeout, and toString gives a short label, with the
 * target value appended for the three targeted kinds.
 */
package com.tallevo.ble2;

import androidx.annotation.NonNull;

import com.bradalia.ble2.proto.AugustLockCommConstants$ServiceUuids;
import com.bradalia.ble2.proto.keypad.KeypadConstants;
import com.tallevo.ble.ScanFinishedCallback;
import com.tallevo.proto.JovianOtaProtocol;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Defines what the bluetooth scan should look for, and when to finish the scan.
 * There are 2 modes for scanning:
 * 1. {@link AllLocks} or {@link AllKeypads} which finds the devices that
 * are nearby and runs a user-specified callback when the scan has finished.
 * 2. {@link ConnectToLockId} or {@link ConnectToKeypadSerial} which finds a specific device
 * and connects to it as soon as it has been discovered
 */
public abstract class ScanOptions {

    /**
     * Keypad table: one ServiceUUID whose four pairs span two services, with the secure write and
     * read characteristics under aslServiceUuid and the two OTA characteristics under lockUuid, so
     * toUuids yields at most two service UUIDs from it. Because this is an instance field, every
     * ScanOptions object builds its own copy of the array.
     */
    public final ServiceUUID[] KEYPADS = new ServiceUUID[]{
            new ServiceUUID(new ServiceUUID.ServicePair[]{
                    new ServiceUUID.ServicePair(KeypadConstants.KeypadUuids.aslServiceUuid, KeypadConstants.KeypadUuids.aslWriteUuid, ServiceUUID.ServiceType.SECURE_WRITE),
                    new ServiceUUID.ServicePair(KeypadConstants.KeypadUuids.aslServiceUuid, KeypadConstants.KeypadUuids.aslIndicateUuid, ServiceUUID.ServiceType.SECURE_READ),
                    new ServiceUUID.ServicePair(KeypadConstants.KeypadUuids.lockUuid, KeypadConstants.KeypadUuids.keypadUuid, ServiceUUID.ServiceType.OTA_COMM),
                    new ServiceUUID.ServicePair(KeypadConstants.KeypadUuids.lockUuid, KeypadConstants.KeypadUuids.handshakeUuid, ServiceUUID.ServiceType.OTA_DATA)
            })
    };
    /**
     * Lock table, with one ServiceUUID per hardware generation in the order v3, v2, v1. Each has
     * six pairs on a single service: plain write and read, secure write and read, and the OTA
     * command and data characteristics, the last two taken from JovianOtaProtocol for all three
     * generations.
     */
    public final ServiceUUID[] LOCKS = new ServiceUUID[]{
            //lock v3 service uuid
            new ServiceUUID(new ServiceUUID.ServicePair[]{
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V3_SUMMER_2017.service, AugustLockCommConstants$ServiceUuids.V3_SUMMER_2017.writeCharacteristic, ServiceUUID.ServiceType.WRITE),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V3_SUMMER_2017.service, AugustLockCommConstants$ServiceUuids.V3_SUMMER_2017.readCharacteristic, ServiceUUID.ServiceType.READ),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V3_SUMMER_2017.service, AugustLockCommConstants$ServiceUuids.V3_SUMMER_2017.securityWriteCharacteristic, ServiceUUID.ServiceType.SECURE_WRITE),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V3_SUMMER_2017.service, AugustLockCommConstants$ServiceUuids.V3_SUMMER_2017.securityReadCharacteristic, ServiceUUID.ServiceType.SECURE_READ),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V3_SUMMER_2017.service, JovianOtaProtocol.Uuids.otaCommandCharacteristic, ServiceUUID.ServiceType.OTA_COMM),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V3_SUMMER_2017.service, JovianOtaProtocol.Uuids.otaDataCharacteristic, ServiceUUID.ServiceType.OTA_DATA)
            }),
            //lock v2 service uuid
            new ServiceUUID(new ServiceUUID.ServicePair[]{
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V2_FALL_2014.service, AugustLockCommConstants$ServiceUuids.V2_FALL_2014.writeCharacteristic, ServiceUUID.ServiceType.WRITE),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V2_FALL_2014.service, AugustLockCommConstants$ServiceUuids.V2_FALL_2014.readCharacteristic, ServiceUUID.ServiceType.READ),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V2_FALL_2014.service, AugustLockCommConstants$ServiceUuids.V2_FALL_2014.securityWriteCharacteristic, ServiceUUID.ServiceType.SECURE_WRITE),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V2_FALL_2014.service, AugustLockCommConstants$ServiceUuids.V2_FALL_2014.securityReadCharacteristic, ServiceUUID.ServiceType.SECURE_READ),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V2_FALL_2014.service, JovianOtaProtocol.Uuids.otaCommandCharacteristic, ServiceUUID.ServiceType.OTA_COMM),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V2_FALL_2014.service, JovianOtaProtocol.Uuids.otaDataCharacteristic, ServiceUUID.ServiceType.OTA_DATA)
            }),
            //lock v1 service uuid
            new ServiceUUID(new ServiceUUID.ServicePair[]{
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V1_SUMMER_2014.service, AugustLockCommConstants$ServiceUuids.V1_SUMMER_2014.writeCharacteristic, ServiceUUID.ServiceType.WRITE),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V1_SUMMER_2014.service, AugustLockCommConstants$ServiceUuids.V1_SUMMER_2014.readCharacteristic, ServiceUUID.ServiceType.READ),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V1_SUMMER_2014.service, AugustLockCommConstants$ServiceUuids.V1_SUMMER_2014.securityWriteCharacteristic, ServiceUUID.ServiceType.SECURE_WRITE),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V1_SUMMER_2014.service, AugustLockCommConstants$ServiceUuids.V1_SUMMER_2014.securityReadCharacteristic, ServiceUUID.ServiceType.SECURE_READ),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V1_SUMMER_2014.service, JovianOtaProtocol.Uuids.otaCommandCharacteristic, ServiceUUID.ServiceType.OTA_COMM),
                    new ServiceUUID.ServicePair(AugustLockCommConstants$ServiceUuids.V1_SUMMER_2014.service, JovianOtaProtocol.Uuids.otaDataCharacteristic, ServiceUUID.ServiceType.OTA_DATA)
            })
    };

    /**
     * Scan duration in milliseconds, 10000 (ten seconds) by default; it is public and mutable, so
     * each instance can carry a different value.
     */
    public int scanTimeoutMs = 10000;

    /**
     * Chooses which table this kind of scan uses; it is package-private here, though some
     * subclasses widen the override to public.
     */
    abstract ServiceUUID[] toServiceUuids();

    /**
     * Reduces the chosen table to its distinct service UUIDs and drops the characteristics. The
     * set absorbs repeats, since all pairs within one ServiceUUID here share a single service. For
     * LOCKS, 3 entries of 6 pairs give 18 additions but only as many elements as the three
     * generations have distinct services, at most 3.
     */
    public UUID[] toUuids() {
        Set<UUID> set = new HashSet<>();

        for (ServiceUUID serviceUuid : toServiceUuids()) {
            for (ServiceUUID.ServicePair servicePair : serviceUuid.getServicePairs()) {
                set.add(servicePair.getService());
            }
        }
        // Element order follows the HashSet rather than the table, so callers cannot count on the
        // v3 service coming first.
        return set.toArray(new UUID[set.size()]);
    }

    /**
     * Inherits toServiceUuids from AllDevices, which returns KEYPADS, so this scan filters on
     * keypad services only.
     */
    public static class AllKeypads extends AllDevices {
        public AllKeypads(ScanFinishedCallback scanFinishedCallback) {
            super(scanFinishedCallback);
        }

        @NonNull
        @Override
        public String toString() {
            return "AllKeypads";
        }
    }

    public static class AllLocks extends AllDevices {
        public AllLocks(ScanFinishedCallback scanFinishedCallback) {
            super(scanFinishedCallback);
        }

        /**
         * Overrides the AllDevices default so that this scan uses the lock table instead of the
         * keypad one.
         */
        @Override
        ServiceUUID[] toServiceUuids() {
            return LOCKS;
        }

        @NonNull
        @Override
        public String toString() {
            return "AllLocks";
        }
    }

    /**
     * Base for scans over every nearby device; its default table is KEYPADS, and AllLocks replaces
     * it.
     */
    public abstract static class AllDevices extends ScanOptions {
        public ScanFinishedCallback scanFinishedCallback;

        AllDevices(ScanFinishedCallback scanFinishedCallback) {
            // Rejects a null callback at construction, so each AllDevices instance starts with a
            // non-null one, though the public field can still be reassigned later.
            if (scanFinishedCallback == null) {
                throw new IllegalArgumentException("scanFinishedCallback is null");
            }
            this.scanFinishedCallback = scanFinishedCallback;
        }

        @Override
        ServiceUUID[] toServiceUuids() {
            return KEYPADS;
        }
    }

    /**
     * Connects to the lock with the given bluetooth address as soon as it's found.
     */
    public static class ConnectToBluetoothAddress extends ScanOptions {
        /**
         * Not checked for null; in that case toString prints the text null after the dash.
         */
        public final String bluetoothAddress;

        public ConnectToBluetoothAddress(String bluetoothAddress) {
            this.bluetoothAddress = bluetoothAddress;
        }

        @Override
        public ServiceUUID[] toServiceUuids() {
            // Uses the same lock table as ConnectToLockId, so the service filter is the same for
            // both targeted lock scans.
            return LOCKS;
        }

        @NonNull
        @Override
        public String toString() {
            return String.format("ConnectToBluetoothAddress-%s", bluetoothAddress);
        }

    }

    /**
     * Connects to the lock as soon as it's found
     */
    public static class ConnectToLockId extends ScanOptions {
        /**
         * Not checked for null, unlike the callback in AllDevices.
         */
        public final String lockId;

        public ConnectToLockId(String lockId) {
            this.lockId = lockId;
        }

        @Override
        public ServiceUUID[] toServiceUuids() {
            return LOCKS;
        }

        @NonNull
        @Override
        public String toString() {
            // For example, lock id abc gives the label ConnectToLockId-abc.
            return String.format("ConnectToLockId-%s", lockId);
        }

    }

    /**
     * Connects to the keypad as soon as it's found
     */
    public static class ConnectToKeypadSerial extends ScanOptions {
        public final String serialNumber;

        public ConnectToKeypadSerial(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        @Override
        ServiceUUID[] toServiceUuids() {
            // Keypad table, the same filter AllKeypads uses.
            return KEYPADS;
        }

        @NonNull
        @Override
        public String toString() {
            // For example, serial 123 gives the label ConnectToKeypadSerial-123.
            return String.format("ConnectToKeypadSerial-%s", serialNumber);
        }
    }
}
