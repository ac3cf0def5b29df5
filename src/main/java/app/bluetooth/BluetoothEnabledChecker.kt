/*
 * Answers the Bluetooth state query with SharedPreferencesUtil2.isMultipleDevice for the held
 * context, not a Bluetooth adapter query.
 */
package app.bluetooth

import android.content.Context
import app.auth.config.SharedPreferencesUtil2

class BluetoothEnabledChecker(
    private val context: Context,
) : BluetoothStateProvider{

    override fun isBluetoothEnabled(): Boolean {
        return SharedPreferencesUtil2.isMultipleDevice(context)
    }
}
