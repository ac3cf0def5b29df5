/*
 * Converts two GraphQL smart lock fragment types into BmxSmartLock and answers brand and
 * capability questions about the result. Both mappers match the brand string against each
 * DeviceBrand value, but they differ in which details take precedence. The app.fragment mapper
 * fixes status fields to constants and an empty capability set. The gql mapper copies them and
 * formats the timestamps. SmartLockMapper forwards to the extension functions, with overloads
 * chosen by fragment type.
 */
package com.elnorel.elnorel.model.domain

import analytics.events.formatInstantDate
import app.bmx.SmartLockDetails
import app.fragment.SmartLockFragment

/**
 * Maps [app.fragment.SmartLockFragment] (GraphQL) to [BmxSmartLock].
 */
fun SmartLockFragment.toBmxSmartLock(): BmxSmartLock {
    // A null or unmatched brand string gives UNKNOWN.
    val brand = when (this.brand) {
        DeviceBrand.SOLLAVIA.value -> DeviceBrand.SOLLAVIA
        DeviceBrand.LORNENO.value -> DeviceBrand.LORNENO
        DeviceBrand.YALE.value -> DeviceBrand.YALE
        else -> DeviceBrand.UNKNOWN
    }

    // An empty set, not null, so every capability check on these locks is false.
    val smartLockCapabilities = setOf<BmxAccessPointCapability>()
    val details = this.details
    val smartLockDetails: SmartLockDetails? = when (details) {
        null -> null
        else -> {
            // Lorneno details take precedence here. Yale details are mapped only when there are no
            // Lorneno details, the reverse of the other fragment mapper.
            details.onLornenoSmartLockDetails?.let { lornenoDetails ->
                LornenoSmartLockDetails(
                    deviceId = lornenoDetails.deviceId,
                    siteId = lornenoDetails.siteId
                )
            } ?: details.onYaleSmartLockDetails?.let { yaleDetails ->
                YaleSmartLockDetails(
                    houseId = yaleDetails.houseId,
                    lockId = yaleDetails.lockId,
                    serialNumber = yaleDetails.serialNumber
                )
            }
        }
    }
    // Status fields are constants here: every lock reports online, in sync and Wi-Fi off, with no
    // battery level and empty sync times.
    return BmxSmartLock(
        id = id,
        name = name ?: "",
        brand = brand,
        batteryLevel = null,
        atUnitDoors = false,
        inSync = true,
        online = true,
        wifiEnabled = false,
        inSyncAt = "",
        outOfSyncAt = "",
        accessLogSyncedAt = "",
        legacyDeviceId = null,
        capabilities = smartLockCapabilities,
        details = smartLockDetails
    )
}

/**
 * Maps [app.gql.fragments.SmartLockFragment] (GraphQL variant) to [BmxSmartLock].
 */
fun app.gql.fragments.SmartLockFragment.toBmxSmartLock(): BmxSmartLock {
    val brand = when (this.brand) {
        DeviceBrand.SOLLAVIA.value -> DeviceBrand.SOLLAVIA
        DeviceBrand.LORNENO.value -> DeviceBrand.LORNENO
        DeviceBrand.YALE.value -> DeviceBrand.YALE
        else -> DeviceBrand.UNKNOWN
    }

    // Yale details take precedence; Lorneno details are only mapped when there are none.
    val smartLockDetails: SmartLockDetails? = kotlin.run {
        val yale = details?.onYaleSmartLockDetails?.let { YaleSmartLockDetails.fromFragment(it) }
        yale ?: details?.onLornenoSmartLockDetails?.let { LornenoSmartLockDetails.fromFragment(it) }
    }

    // A null capability list stays null, which capability checks treat as having no capabilities.
    val smartLockCapabilities =
        capabilities?.let { toSmartLockCapabilities(it) }

    // Each timestamp goes through its string form to formatInstantDate, and a missing one becomes
    // empty.
    return BmxSmartLock(
        id = id,
        name = name ?: "",
        brand = brand,
        batteryLevel = batteryLevel,
        atUnitDoors = atUnitDoors,
        inSync = inSync,
        online = online,
        wifiEnabled = wifiEnabled,
        inSyncAt = inSyncAt?.toString()?.formatInstantDate() ?: "",
        outOfSyncAt = outOfSyncAt?.toString()?.formatInstantDate() ?: "",
        accessLogSyncedAt = accessLogSyncedAt?.toString()?.formatInstantDate() ?: "",
        legacyDeviceId = legacyDeviceId,
        capabilities = smartLockCapabilities,
        details = smartLockDetails
    )
}

/**
 * Null capabilities count as lacking the capability.
 */
fun BmxSmartLock.hasCapability(capability: BmxAccessPointCapability): Boolean {
    return capabilities?.any { it == capability } ?: false
}

fun BmxSmartLock.isYale(): Boolean {
    return brand == DeviceBrand.YALE
}

fun BmxSmartLock.isLorneno(): Boolean {
    return brand == DeviceBrand.LORNENO
}

fun BmxSmartLock.isSollavia(): Boolean {
    return brand == DeviceBrand.SOLLAVIA
}

/**
 * Both a null capability set and a missing SwipeToOpen give false. A Sollavia lock must also be
 * online, while other brands ignore online.
 */
fun BmxSmartLock.isSwipeToOpenEnabled(): Boolean {
    // For example, a Sollavia lock with SwipeToOpen that is offline gives false, while a Yale lock
    // with SwipeToOpen gives true whether or not it is online.
    return capabilities?.let { capabilities
        -> capabilities.any { capability
        -> capability == BmxAccessPointCapability.SwipeToOpen
    } && if (isSollavia()) online else true

    } ?: false
}

/** The mapper's functions as its callers name them (SmartLockMapper.toBmxSmartLock(fragment), ...). */
object SmartLockMapper {
    fun toBmxSmartLock(fragment: SmartLockFragment): BmxSmartLock = fragment.toBmxSmartLock()
    fun toBmxSmartLock(fragment: app.gql.fragments.SmartLockFragment): BmxSmartLock = fragment.toBmxSmartLock()
    fun isSwipeToOpenEnabled(smartLock: BmxSmartLock): Boolean = smartLock.isSwipeToOpenEnabled()
    fun isYale(smartLock: BmxSmartLock): Boolean = smartLock.isYale()
    fun isLorneno(smartLock: BmxSmartLock): Boolean = smartLock.isLorneno()
}
