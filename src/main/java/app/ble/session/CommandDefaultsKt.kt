/*
 * Shortcuts for indicated writes on a PeripheralChannel that fix the timeout.
 */
package app.ble.session

import ble.uuid.BleCharacteristic
import no.nordicsemi.android.ble.data.DataMerger

/**
 * Every call waits up to 40000 ms. indicationMerger, when given, is passed on as the checker that
 * joins indication packets, and by default it is null.
 */
suspend fun PeripheralChannel.transmit(
        indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic, bytes: ByteArray, id: String, indicationMerger: DataMerger? = null
): Result<ByteArray> = writeCommand(indicationCharacteristic, writeCharacteristic, bytes, id, 40000L, indicationMerger)

/** A command written with [transmit] whose indication is the answer; [tag] names the operation. */
suspend fun PeripheralChannel.sendBytesIndicated(
        indicationCharacteristic: BleCharacteristic, writeCharacteristic: BleCharacteristic, bytes: ByteArray, tag: String
): Result<ByteArray> = transmit(indicationCharacteristic, writeCharacteristic, bytes, tag)
