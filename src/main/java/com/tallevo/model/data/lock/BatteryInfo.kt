/*
 * Groups a lock's battery readings; every field is nullable, with Joda timestamps.
 */
package com.tallevo.model.data.lock

import org.joda.time.DateTime

data class BatteryInfo(
    val level: Double?,
    val warningState: String?,
    val infoUpdated: DateTime?,
    val lastChanged: DateTime?,
    val latestVoltage: Int?
)
