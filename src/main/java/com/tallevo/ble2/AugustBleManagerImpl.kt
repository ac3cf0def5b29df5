/*
 * Extends the Nordic BleManager to talk to a device that may offer any one of several candidate
 * UUID sets. setUUIDs must be called before connecting. During service discovery,
 * isRequiredServiceSupported chooses the first set the device fully provides, records its
 * characteristics in pairs and stores the gatt. initialize then gives each characteristic a write
 * type, or subscribes it so that incoming data reaches dataCallback. read and write look up
 * characteristics on the stored gatt and queue requests whose results arrive through the callbacks
 * passed in.
 */
package com.tallevo.ble2

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context

import com.tallevo.ble2.callbacks.DataCallback
import com.tallevo.ble2.callbacks.MtuCallback
import com.tallevo.ble2.callbacks.ReadCallback
import com.tallevo.ble2.callbacks.WriteCallback

import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.BleManager.BleManagerGattCallback

import no.nordicsemi.android.ble.callback.DataReceivedCallback

class AugustBleManagerImpl(context: Context) : BleManager(context) {

    /**
     * Maps each service pair of the chosen set to its discovered characteristic;
     * isRequiredServiceSupported fills it and initialize reads it.
     */
    private val pairs = mutableMapOf<ServiceUUID.ServicePair, BluetoothGattCharacteristic>()
    /**
     * Candidate sets, tried in array order; reading it before setUUIDs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var uuids: Array<ServiceUUID>
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * Assigned only when a candidate matches, so getServices throws before then.
     */
    private lateinit var uuid : ServiceUUID
    /**
     * Stays null until setDataCallback is called, and incoming data is dropped while it is null.
     */
    private var dataCallback: DataCallback? = null

    override fun getGattCallback(): BleManagerGattCallback = object : BleManagerGattCallback() {
        override fun initialize() {
            super.initialize()
            // Types that fall to the else branch keep their characteristic unchanged.
            pairs.forEach { (key, value) ->
                when (key.serviceType) {
                    ServiceUUID.ServiceType.WRITE -> value.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    ServiceUUID.ServiceType.READ -> {
                        // Registers both notification and indication handlers and enables both, so
                        // data is delivered by whichever mechanism the characteristic uses.
                        setNotificationCallback(value).with(DataReceivedCallback { _, data ->
                            dataCallback?.onReadDate(key, data.value )
                        })
                        setIndicationCallback(value).with(DataReceivedCallback { _, data ->
                            dataCallback?.onReadDate(key, data.value )
                        })
                        enableNotifications(value).enqueue()
                        enableIndications(value).enqueue()
                    }
                    // The default write type waits for the device's response, unlike the
                    // no-response type used for plain and OTA writes.
                    ServiceUUID.ServiceType.SECURE_WRITE -> value.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    ServiceUUID.ServiceType.SECURE_READ -> {
                        setNotificationCallback(value).with(DataReceivedCallback { _, data ->
                            dataCallback?.onSecurityReadDate(key, data.value )
                        })
                        setIndicationCallback(value).with(DataReceivedCallback { _, data ->
                            dataCallback?.onSecurityReadDate(key, data.value )
                        })
                        enableNotifications(value).enqueue()
                        enableIndications(value).enqueue()
                    }
                    // OTA characteristics are both subscribed for incoming data and set to write
                    // without response.
                    ServiceUUID.ServiceType.OTA_COMM -> {
                        setNotificationCallback(value).with(DataReceivedCallback { _, data ->
                            dataCallback?.onOtaComm(key, data.value)
                        })
                        setIndicationCallback(value).with(DataReceivedCallback { _, data ->
                            dataCallback?.onOtaComm(key, data.value)
                        })
                        enableNotifications(value).enqueue()
                        enableIndications(value).enqueue()
                        value.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    }
                    ServiceUUID.ServiceType.OTA_DATA -> {
                        setNotificationCallback(value).with(DataReceivedCallback { _, data ->
                            dataCallback?.onOtaData(key, data.value)
                        })
                        setIndicationCallback(value).with(DataReceivedCallback { _, data ->
                            dataCallback?.onOtaData(key, data.value)
                        })
                        enableNotifications(value).enqueue()
                        enableIndications(value).enqueue()
                        value.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    }
                    else -> {}
                }
            }
        }

        override fun onDeviceDisconnected() {

        }

        override fun onServicesInvalidated() {

        }

        // Picks the first UUID set whose service pairs are all found on the device.
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            var result = false
            // Example: with uuids [A, B], a missing service in A makes first throw, the catch
            // moves on, and B, if complete, becomes uuid and stops the loop.
            for (uuid in uuids) {
                // Clearing discards entries left by an earlier, partly matched candidate.
                pairs.clear()
                try {
                    uuid.servicePairs.forEach {
                        // first throws NoSuchElementException when no service or characteristic
                        // matches, which abandons this candidate.
                        val characteristic = gatt.services.first { service -> service.uuid == it.service }
                                .characteristics.first { char -> char.uuid == it.characteristic }
                        pairs[it] = characteristic
                    }
                    // A candidate with no service pairs leaves pairs empty and is skipped instead
                    // of matching.
                    if (!pairs.isEmpty()) {
                        this@AugustBleManagerImpl.uuid = uuid
                        result = true
                        break
                    }
                } catch (e: NoSuchElementException) {
                    continue
                }
            }

            // The gatt is stored even when no candidate matched.
            this@AugustBleManagerImpl.bluetoothGatt = gatt
            return result
        }
    }

    fun getServices() : ServiceUUID = uuid

    fun read(servicePair: ServiceUUID.ServicePair, readCallback: ReadCallback) {
        // Resolves the characteristic again from the stored gatt on each call instead of using
        // pairs.
        val service = bluetoothGatt?.services?.first { it.uuid == servicePair.service }
        val characteristic = service?.characteristics?.find { it.uuid == servicePair.characteristic }
        // The reply is decoded as a string starting at offset 0 and passed to readCallback once
        // the queued read completes.
        readCharacteristic(characteristic).with { _, data -> readCallback.onData(data.getStringValue(0)) }.enqueue()
    }

    fun setDataCallback(dataCallback: DataCallback) {
        this.dataCallback = dataCallback
    }

    fun setMtu(mtu: Int, mtuCallback: MtuCallback) {
        // The callback receives the MTU value that the library reports after the queued request.
        requestMtu(mtu).with { _, data -> mtuCallback.onMtu(data) }.enqueue()
    }

    /**
     * Must be called before connecting, because discovery iterates this array.
     */
    fun setUUIDs(uuids: Array<ServiceUUID>) {
        this.uuids = uuids
    }

    fun write(servicePair: ServiceUUID.ServicePair, txPacket: ByteArray,  writeCallback: WriteCallback) {
        val service = bluetoothGatt?.services?.first { it.uuid == servicePair.service }
        // The write uses whatever write type initialize gave this characteristic.
        val characteristic = service?.characteristics?.find { it.uuid == servicePair.characteristic }
        // onSent fires once the library reports that the queued write has finished.
        writeCharacteristic(characteristic, txPacket).with { _, _ -> writeCallback.onSent() }.enqueue()
    }
}
