/*
 * Supplies a characteristic by reading from a writable BLE channel obtained anew on each call,
 * passing the result through ErrorMapper.mapResultToDKError.
 */
package app.ble.channel

import app.ble.sink.CharacteristicProvider
import app.error2.ErrorMapper

class BleCharacteristicProvider(
    @JvmField val getBleChannel: () -> WritableBleChannel,
) : CharacteristicProvider {

    override suspend fun fetchCharacteristic() =
        ErrorMapper.mapResultToDKError(
            getBleChannel().readCharacteristic().mapCatching { it.getCharacteristic() }
        )
}
