/*
 * Process-wide broadcast of Bluetooth events. post suspends until every current subscriber has
 * taken the event, and subscribe runs its callback for each event until the calling coroutine is
 * cancelled.
 */
package com.galvavel.leafble.utilities

import com.galvavel.leafble.BluetoothEvent
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlin.coroutines.coroutineContext

object BleEventBus {
    /**
     * There is no replay and no buffer, so an event posted while nobody is subscribed is lost.
     */
    private val mutableEvents = MutableSharedFlow<BluetoothEvent>()
    private val events = mutableEvents.asSharedFlow() // read-only view

    suspend fun post(event: BluetoothEvent) {
        mutableEvents.emit(event)
    }

    suspend fun subscribe(callback: (BluetoothEvent) -> Unit) {
        events.collectLatest { event ->
            coroutineContext.ensureActive()
            callback(event)
        }
    }

}
