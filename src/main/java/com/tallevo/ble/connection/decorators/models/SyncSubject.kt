/*
 * Defines the singleton subjects a device sync can cover. Each subject carries the access level
 * needed to sync it, the subjects it depends on, and whether it takes part in auto-sync, and
 * toString gives each a fixed upper-case label. ALL and DEFAULTS are marker subjects.
 * getDefaultsForLock returns the eight concrete subjects, built once on first use.
 */
package com.tallevo.ble.connection.decorators.models

import com.tallevo.util.Stringable
import kotlin.collections.emptySet
import kotlin.collections.setOf
import kotlin.lazy

/**
 * Defaults are Normal access, no dependencies and autoSync true. Every object here keeps dependsOn
 * empty.
 */
abstract class SyncSubject(
    val requiredAccessLevel: OfflineKeyAccessLevel = OfflineKeyAccessLevel.Normal,
    val dependsOn: Set<SyncSubject> = emptySet(),
    val autoSync: Boolean? = true
) : Stringable {

    object DateTime : SyncSubject() {
        override fun toString(): String {
            return "DATE_TIME"
        }
    }

    object BatteryInfo : SyncSubject() {
        override fun toString(): String {
            return "BATTERY_INFO"
        }
    }

    object Parameters : SyncSubject() {
        override fun toString(): String {
            return "PARAMETERS"
        }
    }

    object FirmwareVersions : SyncSubject() {
        override fun toString(): String {
            return "FIRMWARE_VERSION"
        }
    }

    /**
     * Only Keys requires Admin. isAtLeast(Admin) holds just for Admin, since Normal has ordinal 1
     * and 1 <= 0 is false.
     */
    object Keys : SyncSubject(requiredAccessLevel = OfflineKeyAccessLevel.Admin) {
        override fun toString(): String {
            return "OFFLINE_KEYS"
        }
    }

    object Credentials : SyncSubject() {
        override fun toString(): String {
            return "CREDENTIALS"
        }
    }

    object EventLog : SyncSubject() {
        override fun toString(): String {
            return "EVENT_LOGS"
        }
    }

    object UnityHostLockInfo : SyncSubject() {
        override fun toString(): String {
            return "UNITY_HOST_LOCK_INFO"
        }
    }

    companion object {
        @JvmStatic
        val ALL = object : SyncSubject(autoSync = null) {
            override fun toString(): String {
                return "ALL"
            }
        }

        @JvmStatic
        val DEFAULTS = object : SyncSubject(autoSync = null) {
            override fun toString(): String {
                return "DEFAULTS"
            }
        }

        /**
         * Subjects synced by default for a lock.
         */
        private val LOCK_DEFAULTS: Set<SyncSubject> by lazy {
            setOf(
                Keys, DateTime, Parameters, FirmwareVersions, Credentials, EventLog, BatteryInfo,
                UnityHostLockInfo,
            )
        }

        fun getDefaultsForLock(): Set<SyncSubject> = LOCK_DEFAULTS
    }
}
