/*
 * Records a bridge's current state text and three nullable Joda timestamps: the last update, the
 * last time it was online and the last time it was offline.
 */
package com.tallevo.model.data.bridge

import org.joda.time.DateTime

data class BridgeStatus(
    val currentState: String?,
    val updatedAt: DateTime?,
    val lastOnlineAt: DateTime?,
    val lastOfflineAt: DateTime?
)
