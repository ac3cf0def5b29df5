/*
 * Defines a lock connection: opening yields a LockPosition result, and commands are sent singly or
 * in batches.
 */
package com.tallevo.ble.connection

import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.Lock
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.AuResult

interface Connection {
    val isConnected: Boolean

    val lock: Lock

    suspend fun open (): AuResult<LockPosition>

    suspend fun close(): Unit

    suspend fun send(command: Command): AuResult<*>

    /**
     * Each command maps to its own result inside the outer result.
     */
    suspend fun sendArray(commands: Array<Command>): AuResult<Map<Command, AuResult<*>>>
}
