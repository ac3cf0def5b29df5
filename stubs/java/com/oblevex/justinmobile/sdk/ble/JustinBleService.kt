// Stand-in for the justinmobile SDK's GATT service, which the BLE
// unlock process binds: one connection to a lock over Android's BluetoothGatt, whose events it
// broadcasts under the SDK's actions (connected, services discovered, descriptor written, data
// written, data available with its value as hex in EXTRA_DATA, disconnected) to the SDK's
// `BleServiceEventManager`. The manifest does not declare it, as nothing in the app starts the SDK.
package com.oblevex.justinmobile.sdk.ble

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.oblevex.justinmobile.obscured.ByteUtils
import com.oblevex.justinmobile.sdk.ble.internal.BleServiceEventManager
import java.util.UUID

@SuppressLint("MissingPermission")
open class JustinBleService : Service() {
    inner class LocalBinder : Binder() {
        val service: JustinBleService get() = this@JustinBleService
    }

    private val binder = LocalBinder()
    private var manager: BluetoothManager? = null
    private var gatt: BluetoothGatt? = null

    override fun onBind(intent: Intent?): IBinder = binder

    fun initialize(): Boolean {
        manager = getSystemService(BluetoothManager::class.java)
        return manager?.adapter != null
    }

    fun connect(address: String): Boolean {
        val adapter = manager?.adapter ?: return false
        close()
        gatt = runCatching { adapter.getRemoteDevice(address).connectGatt(this, false, callback) }.getOrNull()
        return gatt != null
    }

    fun disconnect() {
        gatt?.disconnect()
    }

    fun close() {
        gatt?.close()
        gatt = null
    }

    fun getSupportedGattServices(): List<BluetoothGattService>? = gatt?.services

    fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        gatt?.readCharacteristic(characteristic) == true

    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        gatt?.writeCharacteristic(characteristic) == true

    fun enableCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean): Boolean =
        subscribe(characteristic, enabled, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)

    fun enableCharacteristicIndication(characteristic: BluetoothGattCharacteristic, enabled: Boolean): Boolean =
        subscribe(characteristic, enabled, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)

    private fun subscribe(characteristic: BluetoothGattCharacteristic, enabled: Boolean, value: ByteArray): Boolean {
        val gatt = gatt ?: return false
        if (!gatt.setCharacteristicNotification(characteristic, enabled)) return false
        val descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION) ?: return false
        descriptor.value = if (enabled) value else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        return gatt.writeDescriptor(descriptor)
    }

    private fun broadcast(action: String, data: ByteArray? = null) {
        val intent = Intent(action).setClass(this, BleServiceEventManager::class.java)
        if (data != null) intent.putExtra("com.oblevex.bluetooth.EXTRA_DATA", ByteUtils.toHexString(data))
        sendBroadcast(intent)
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast("com.oblevex.bluetooth.ACTION_GATT_CONNECTED")
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast("com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED")
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast("com.oblevex.bluetooth.ACTION_GATT_SERVICES_DISCOVERED")
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            broadcast("com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR")
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            broadcast("com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED")
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast("com.oblevex.bluetooth.ACTION_DATA_AVAILABLE", characteristic.value)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            broadcast("com.oblevex.bluetooth.ACTION_DATA_AVAILABLE", characteristic.value)
        }
    }

    private companion object {
        val CLIENT_CONFIGURATION: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
