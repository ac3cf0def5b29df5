/*
 * Reports whether the device is in a call. It answers true only when
 * PermissionUtils().hasReadPhoneState passes, a TelecomManager is available and its isInCall is
 * set. A true answer is also logged.
 */
package app.support

import android.content.Context
import android.telecom.TelecomManager
import com.elnorel.elnorel.utils.PermissionUtils

class TelephonyCallDetector(private val context: Context) : Checkable {
    override fun isChecked(): Boolean {
            val manager = context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager
            val hasPermissions = PermissionUtils().hasReadPhoneState(context)
            val inCallState = if (hasPermissions && manager != null) {
                manager.isInCall
            } else {
                false
            }

            if (inCallState) {
                Logger2.info("TelephonyManager", "Device on cellular call")
            }

            return inCallState
        }
}
