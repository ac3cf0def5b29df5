package app.ble.session

import ble.uuid.BleCharacteristic
import no.nordicsemi.android.ble.data.DataMerger

/**
 * Fixes the write timeout at 40000 ms, and checker defaults to null.
 */
suspend fun PeripheralChannel.transmit(
        indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic, command: ByteArray, operation: String, checker: DataMerger? = null
): Result<ByteArray> = writeCommand(indicationCharacteristic, writeCharacteristic, command, operation, 40000L, checker)
