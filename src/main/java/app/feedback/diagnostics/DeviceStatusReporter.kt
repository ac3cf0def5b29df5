package app.feedback.diagnostics

import android.content.Context
import android.os.PowerManager
import androidx.core.app.NotificationManagerCompat
import logging3.AppLogger

/**
 * Writes to the log the device settings that decide whether calls and door notifications reach
 * the user, so that the log files sent with a report carry them.
 */
class DeviceStatusReporter(private val context: Context) {

    fun reportStatus() {
        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val batteryOptimized = powerManager?.isIgnoringBatteryOptimizations(context.packageName) == false
        AppLogger.coreLogger.logInfo(
            TAG,
            "notificationsEnabled=$notificationsEnabled",
            "batteryOptimized=$batteryOptimized",
            "powerSaveMode=${powerManager?.isPowerSaveMode}"
        )
    }

    private companion object {
        const val TAG = "DeviceStatusReporter"
    }
}
