/*
 * Groups the three GATT characteristics an unlock exchange uses. The challenge field is private
 * but readable through challengeCharacteristic, and it still takes part in the data-class equals,
 * hashCode and copy.
 */
package app.intercom.ble

import android.bluetooth.BluetoothGattCharacteristic

data class IntercomGattCharacteristics(
    private val challenge: BluetoothGattCharacteristic,
    val status: BluetoothGattCharacteristic,
    val requestUnlock: BluetoothGattCharacteristic
) {

    /* Public Accessors ----------------------------------------------------------------------------------------------- */

    val challengeCharacteristic: BluetoothGattCharacteristic
        get() = challenge

}
