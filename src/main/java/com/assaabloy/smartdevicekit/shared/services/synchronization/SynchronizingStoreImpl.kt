/*
 * Stores per-device counters as longs, keyed by device, user and client ids. A missing value reads
 * back as null.
 */
package com.assaabloy.smartdevicekit.shared.services.synchronization

import syncing.GlobalIndexStore
import storage.LongStorage

class SynchronizingStoreImpl(var userId: String, val clientId: String, private val storage: LongStorage) : GlobalIndexStore {

    private fun buildKey(deviceId: String, type: KeyType): String {
        // Any read or write fails with an exception while userId or clientId is blank.
        if (userId.isBlank() || clientId.isBlank()) {
            throw Exception("Not enough required info to store synchronizing data, userId: ${userId}, clientId: $clientId")
        }
        // For example, device "d1", user "u" and client "c" give the key "d1ucgeneralcounter".
        return "$deviceId$userId$clientId${type.value}"
    }

    override fun getGeneralCounter(deviceId: String): UInt? {
        val c = storage.getLong(buildKey(deviceId, KeyType.GeneralCounter), -1L)
        if (c == -1L) {
            return null
        }
        // A UInt stored with toLong lies between 0 and 4294967295, so it never equals the -1
        // default. toInt().toUInt() restores the bits, so 4294967295 becomes -1 and then
        // 4294967295u.
        return c.toInt().toUInt()
    }

    override fun setGeneralCounter(deviceId: String, counter: UInt) {
        storage.putLong(buildKey(deviceId, KeyType.GeneralCounter), counter.toLong())
    }

    override fun setGlobalIndex(deviceId: String, globalIndex: UInt) {
        storage.putLong(buildKey(deviceId, KeyType.GlobalIndex), globalIndex.toLong())
    }

    override fun getGlobalIndex(deviceId: String): UInt? {
        val c = storage.getLong(buildKey(deviceId, KeyType.GlobalIndex), -1L)
        if (c == -1L) {
            return null
        }
        return c.toInt().toUInt()
    }

    /**
     * Only GeneralCounter and GlobalIndex are used in this class.
     */
    enum class KeyType(val value: String) {
        GeneralCounter("generalcounter"),
        GlobalIndex("globalindex"),
        GeneralNotificationIndex("generalnotificationindex"),
        DeviceAccessIndex("deviceaccessindex")
    }
}
