/*
 * Supplies a descriptor by reading from a duplex BLE channel obtained anew on each call, passing
 * the result through ErrorMapper.mapResultToDKError.
 */
package app.ble.channel

import app.ble.source.DescriptorProvider
import app.error2.ErrorMapper

class BleDescriptorProvider(
    @JvmField val getBleChannel: () -> DuplexBleChannel,
) : DescriptorProvider {

    override suspend fun fetchDescriptor() =
        ErrorMapper.mapResultToDKError(
            getBleChannel().readDescriptor().mapCatching { it.getDescriptor() }
        )
}
