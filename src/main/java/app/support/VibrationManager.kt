/*
 * Vibrates the device once, for one second, each time refresh is called, picking the vibrator
 * service by platform version.
 */
package app.support

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

class VibrationManager(private val context: Context) : Refreshable {
    override fun refresh() {
        // From API 31, the default vibrator comes from VibratorManager. Older releases use the
        // single vibrator service.
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        // A NullPointerException from vibrate is logged and not rethrown.
        try {
            vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE))
        } catch (e: NullPointerException) {
            Logger2.error("VibrationManager", "Vibration NPE")
        }
    }
}
