@file:JvmName("OfflineKeyAccessLevelKt")

package com.tallevo.ble.connection.decorators.models

/**
 * Returns `true` if this [OfflineKeyAccessLevel] meets or exceeds the required [accessLevel].
 * Lower ordinal = higher privilege (Admin > Normal > Guest > Unknown).
 */
fun OfflineKeyAccessLevel?.isAtLeast(accessLevel: OfflineKeyAccessLevel): Boolean =
    this != null && this.ordinal <= accessLevel.ordinal

/**
 * Returns the most privileged [OfflineKeyAccessLevel] in this collection, or `null` if empty.
 * Depends on [OfflineKeyAccessLevel]'s enum declaration order (Admin, Normal, Guest, Unknown).
 */
fun Iterable<OfflineKeyAccessLevel>.mostPrivilegedOrNull(): OfflineKeyAccessLevel? = minOrNull()
