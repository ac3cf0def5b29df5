package support

import android.content.Context
import android.content.pm.PackageManager
import app.support.Checkable

/**
 * Whether this device can talk to the smart locks: checked when it has Bluetooth Low Energy.
 */
class LockSupportsCheckable(private val context: Context) : Checkable {
    override fun isChecked(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
}
