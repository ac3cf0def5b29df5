package dispatch

import app.device.session.ChannelStatus2

/**
 * Connects to a Unite lock, disconnects, and reports the connection's states.
 */
interface ServiceDispatcher {
    suspend fun connect(): Result<Any>

    suspend fun disconnect(): Result<Any>

    suspend fun observe(callback: (ChannelStatus2) -> Unit): Result<Any>
}
