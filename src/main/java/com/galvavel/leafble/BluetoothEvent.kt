/*
 * The closed set of Bluetooth events that WlBluetoothController receives from BleEventBus. Each
 * subclass carries a GATT handle, a characteristic or a value, and most also carry an error flag,
 * so a `when` over them can cover every case.
 */
package com.galvavel.leafble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

sealed class BluetoothEvent {
    data class BtNotificationEvent(val characteristic: BluetoothGattCharacteristic?) : BluetoothEvent()
    data class BtDescriptorWriteEvent(val gatt: BluetoothGatt?, val error: Boolean) : BluetoothEvent()
    data class BtReadEvent(val characteristic: BluetoothGattCharacteristic?) : BluetoothEvent()
    data class BtConnectionEvent(val gatt: BluetoothGatt?, val isConnected: Boolean, val error: Boolean) : BluetoothEvent()
    data class BtMtuChangeEvent(val gatt: BluetoothGatt?, val mtu: Int, val error: Boolean) : BluetoothEvent()
    data class BtServiceDiscoveryEvent(val gatt: BluetoothGatt?, val error: Boolean) : BluetoothEvent()
    data class BtScanningEvent(val isScanning: Boolean) : BluetoothEvent()

    data class BtAdapterEvent(val isOn: Boolean) : BluetoothEvent()

    /**
     * connecting defaults to true. The controller never reads it and calls connecting() whatever
     * its value.
     */
    data class BtConnectingEvent(val connecting: Boolean = true) : BluetoothEvent()

    data class BtRssiReadEvent(val rssi: Int) : BluetoothEvent()
}
