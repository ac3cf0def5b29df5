/*
 * Declares the suspend operations for reading and changing a lock's position, each returning the
 * resulting position or a failure.
 */
package com.tallevo.ble.operators

import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.AuResult

interface Operator {
    suspend fun check(): AuResult<LockPosition>
    suspend fun lock(): AuResult<LockPosition>
    suspend fun unlock(): AuResult<LockPosition>
    suspend fun toggle(): AuResult<LockPosition>
}
