/*
 * Implements BleDevice and BleChannel by forwarding every member to the abstract peripheral
 * channel, so a subclass only supplies peripheral. Advertising data, the device id and the
 * advertisement flow are all read from that channel.
 */
package app.ble.session

import app.notification.AdvertisingData
import device.BleDevice
import kotlinx.coroutines.flow.FlowCollector

abstract class BlePeripheralBase(blePeripheral: BleOperationQueue) : BleDevice, app.channel.BleChannel {
    abstract val peripheral: PeripheralChannel

    override suspend fun awaitSecureChannel() =
        peripheral.awaitSecureChannel()
    override val connection: FlowCollector<*>
        get() = peripheral.connection

    override suspend fun runInPeripheral() = peripheral.readCharacteristic()

    open suspend fun <G> runPeripheralOperation(operation: suspend () -> G) =
        peripheral.runAction(operation)

    override val peripheralDevice: AdvertisingData
        get() = peripheral.peripheralDevice

    /**
     * Taken from the advertising data's id, not from peripheral.id.
     */
    val deviceId: String
        get() = peripheral.peripheralDevice.id

    override fun advertisingData(): AdvertisingData? = peripheralDevice

    override fun flow(): kotlinx.coroutines.flow.Flow<AdvertisingData?> = peripheral.advertisements
}
