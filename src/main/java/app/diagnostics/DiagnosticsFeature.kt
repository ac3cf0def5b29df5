/*
 * Adapts a channel supplier to connection control and dispatch. Every call asks the supplier
 * afresh and casts the channel to BleDevice, and a null or other channel yields noChannel with the
 * call's name. observe collects the device's connection flow on a background scope and passes each
 * ChannelStatus2 element to the callback.
 */
package app.diagnostics

import app.ble.BleChannel
import app.device.session.ChannelStatus2
import app.holder.noChannel
import connection.ConnectionController
import device.BleDevice
import dispatch.ServiceDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The lock's connection, over its channel: connecting joins the peripheral's shared connection,
 * disconnecting lets go of it, and observing hands each connection state to the callback.
 */
class DiagnosticsFeature(private val channel: () -> BleChannel?) : ConnectionController, ServiceDispatcher {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var observeJob: Job? = null

    override suspend fun connect(): Result<Unit> =
        (channel() as? BleDevice)?.runInPeripheral() ?: noChannel("connect")

    override suspend fun disconnect(): Result<Unit> =
        (channel() as? BleDevice)?.awaitSecureChannel() ?: noChannel("disconnect")

    override suspend fun observe(callback: (ChannelStatus2) -> Unit): Result<Any> {
        val states = (channel() as? BleDevice)?.connection as? Flow<*> ?: return noChannel("observe")
        // Only one collection runs at a time, because a second observe cancels the earlier job
        // before it launches its own.
        observeJob?.cancel()
        observeJob = scope.launch { states.collect { (it as? ChannelStatus2)?.let(callback) } }
        // Success comes back at once, before any state arrives, and flow elements that are not
        // ChannelStatus2 are skipped.
        return Result.success(Unit)
    }
}
