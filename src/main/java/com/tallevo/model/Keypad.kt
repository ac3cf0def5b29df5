/*
 * Immutable keypad holder for its ids, lock link, timestamps, cypher, firmware and battery levels;
 * equality compares every property.
 */
package com.tallevo.model

import com.tallevo.model.data.keypad.Cypher

import org.joda.time.DateTime

data class Keypad(
    val id: String,
    val serialNumber: String,
    val lockId: String,
    val appBrand: String,
    val appId: String,
    val created: DateTime?,
    val updated: DateTime?,
    val cypher: Cypher?,
    val firmwareVersion: String,
    val interpretedBatteryLevel: String?,
    val rawBatteryLevel: Int
)
