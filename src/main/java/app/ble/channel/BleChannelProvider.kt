/*
 * Supplies timestamps by reading from a BLE channel obtained anew on each call, passing the
 * result, failures included, through ErrorMapper.mapResultToDKError.
 */
package app.ble.channel

import app.ble.source.TimestampProvider
import app.error2.ErrorMapper

class BleChannelProvider(
    @JvmField val getBleChannel: () -> ReadableBleChannel,
) : TimestampProvider {

    override suspend fun fetchTimestamp() =
        ErrorMapper.mapResultToDKError(
            getBleChannel().readTimestamp().mapCatching { it.getTimestamp() }
        )
}
