/*
 * Describes one offline key held in a numbered slot for a user.
 */
package com.tallevo.ble.supporting

import org.joda.time.DateTime

data class OfflineKey(
        val UserID: String,
        val slot: Int,
        val key: String?,
        val created: DateTime?,
        val loaded: DateTime?)
