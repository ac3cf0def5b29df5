/*
 * Wraps the Nordic BleManager so the rest of the package can reach its protected request builders
 * and look up characteristics by UUID. The BluetoothGatt is captured when the library calls
 * isRequiredServiceSupported during connection and is cleared by close, so findCharacteristic
 * works only between those two calls. Every other override is public and delegates unchanged,
 * letting callers queue reads, writes, notifications and indications. Library log output goes to
 * Logger2 at debug level.
 */
package app.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.util.Log
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.ReadRequest
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.RequestQueue
import no.nordicsemi.android.ble.ValueChangedCallback
import no.nordicsemi.android.ble.WaitForValueChangedRequest
import no.nordicsemi.android.ble.WriteRequest
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import ble.uuid.BleCharacteristic
import logging.Logger2
import u3.ConnectivityError
import u3.DataError
import u3.GeneralError

class BleGattManager(context: Context) : BleManager(context) {

    private var gatt: BluetoothGatt? = null

    init {
        // Runs the close override below during construction, so the base manager starts closed and
        // gatt is null before any connection.
        close()
    }

    /**
     * Resolves in three steps, with a distinct error for each miss, each logged first: no captured
     * gatt gives a connectivity error, an absent service gives a general error, and an absent
     * characteristic gives a data error.
     */
    @Throws(DKErrorV2::class)
    internal fun findCharacteristic(characteristic: BleCharacteristic): BluetoothGattCharacteristic {
        // Read once into a local so the null check and both lookups use the same instance and the
        // smart cast holds.
        val currentGatt = gatt
        if (currentGatt == null) {
            Logger2.error("BluetoothGatt not found")
            throw ConnectivityError.unreachableWithMessage("BluetoothGattNotFound")
        }
        val service = currentGatt.getService(characteristic.serviceUuid)
        if (service == null) {
            Logger2.error("Service ${characteristic.serviceUuid} not found")
            throw GeneralError.create("ServiceNotFound")
        }
        return service.getCharacteristic(characteristic.characteristicUuid)
            ?: run {
                Logger2.error("Characteristic ${characteristic.characteristicUuid} not found")
                throw DataError.create("CharacteristicNotFound")
            }
    }

    /**
     * This and the following overrides only raise the library's protected methods to public and
     * call the base unchanged.
     */
    public override fun beginAtomicRequestQueue(): RequestQueue {
        return super.beginAtomicRequestQueue()
    }

    override fun close() {
        super.close()
        // Cleared after the base close, so findCharacteristic reports the device as unreachable
        // until the next connection captures a new gatt.
        gatt = null
    }

    public override fun disableIndications(characteristic: BluetoothGattCharacteristic?): WriteRequest {
        return super.disableIndications(characteristic)
    }

    public override fun disableNotifications(characteristic: BluetoothGattCharacteristic?): WriteRequest {
        return super.disableNotifications(characteristic)
    }

    public override fun enableIndications(characteristic: BluetoothGattCharacteristic?): WriteRequest {
        return super.enableIndications(characteristic)
    }

    public override fun enableNotifications(characteristic: BluetoothGattCharacteristic?): WriteRequest {
        return super.enableNotifications(characteristic)
    }

    /**
     * With VERBOSE as the floor, every library message reaches log.
     */
    override fun getMinLogPriority(): Int = Log.VERBOSE

    /**
     * Accepts every device and keeps its gatt for findCharacteristic.
     */
    override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
        this.gatt = gatt
        return true
    }

    /**
     * The priority is ignored, and all messages are written at debug level under one tag.
     */
    override fun log(priority: Int, message: String) {
        Logger2.tag("NordicBLE").debug(message)
    }

    public override fun readCharacteristic(characteristic: BluetoothGattCharacteristic?): ReadRequest {
        return super.readCharacteristic(characteristic)
    }

    public override fun readDescriptor(descriptor: BluetoothGattDescriptor?): ReadRequest {
        return super.readDescriptor(descriptor)
    }

    public override fun removeBond(): Request {
        return super.removeBond()
    }

    public override fun removeIndicationCallback(characteristic: BluetoothGattCharacteristic?) {
        super.removeIndicationCallback(characteristic)
    }

    public override fun setIndicationCallback(characteristic: BluetoothGattCharacteristic?): ValueChangedCallback {
        return super.setIndicationCallback(characteristic)
    }

    public override fun waitForIndication(characteristic: BluetoothGattCharacteristic?): WaitForValueChangedRequest {
        return super.waitForIndication(characteristic)
    }

    public override fun waitForNotification(characteristic: BluetoothGattCharacteristic?): WaitForValueChangedRequest {
        return super.waitForNotification(characteristic)
    }

    public override fun writeCharacteristic(
        characteristic: BluetoothGattCharacteristic?,
        data: ByteArray?,
        writeType: Int
    ): WriteRequest {
        return super.writeCharacteristic(characteristic, data, writeType)
    }

}
