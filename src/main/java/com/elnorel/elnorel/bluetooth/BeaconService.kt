/*
 * Runs the beacon scanner as a long-lived service, but stops at creation unless location services
 * are enabled in preferences. On Android O and later it runs in the foreground with a silent,
 * minimal-priority notification. Scanning starts on each start command, starts again when the
 * Bluetooth adapter turns on, and stops when it turns off. A SystemEvent refreshes the scanner's
 * beacons, and removing the app's task schedules the service to start again one second later.
 */
package com.elnorel.elnorel.bluetooth

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.events.SystemEvent
import com.elnorel.elnorel.sip.SipManager
import com.elnorel.elnorel.utils.AppPreferences
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BeaconService : Service() {

    companion object {

        /**
         * Turns the default adapter on if it is off. Any exception, including the null adapter
         * returned on a device without Bluetooth, is caught and logged.
         */
        @JvmStatic
        fun enableBluetooth() {
            try {
                val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                if (!mBluetoothAdapter.isEnabled)
                    mBluetoothAdapter.enable()
            } catch (e: Exception) {
                Logger.error("BluetoothBeaconSettings/service", "error during bluetooth enabling $e")
            }
        }
    }

    private val scanner = BeaconScanner()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        // With the preference off, the service stops before registering with EventBus or the
        // receiver. onDestroy still tries to unregister, which is why its unregisterReceiver
        // catches IllegalArgumentException.
        if (!AppPreferences.getBoolean("KEY_SP_LOCATION_SERVICES", false)) {
            stopSelf()
            return
        }
        EventBus.getDefault().register(this)
        // Kept registered for the service's lifetime so that adapter on/off changes drive
        // scanning.
        registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //foreground service method

            // IMPORTANCE_MIN, no sound and no badge keep the notification that the foreground
            // service needs as unobtrusive as the channel allows.
            val notificationChannel =
                NotificationChannel(
                    "com.elnorel.BLUETOOTH.SERVICE",
                    getString(R.string.preferences_location_services),
                    NotificationManager.IMPORTANCE_MIN
                )
            notificationChannel.setSound(null, null)
            notificationChannel.setShowBadge(false) //disable the notification point
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.createNotificationChannel(
                notificationChannel
            )
            val notificationBuilder =
                NotificationCompat.Builder(this, "com.elnorel.BLUETOOTH.SERVICE")

            notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN)
            notificationBuilder.setSound(null)
            notificationBuilder.setContentTitle(getString(R.string.preferences_location_services))
            notificationBuilder.setContentText(getString(R.string.service_beacon_text))

            val notification = notificationBuilder.build()
            // Below O the service is never moved to the foreground.
            startForeground(1, notification)
        }
    }

    override fun onDestroy() {
        Logger.info("BluetoothBeaconSettings/service", "onDestroy")
        EventBus.getDefault().unregister(this)
        scanner.stopScan()
        try {
            unregisterReceiver(bluetoothStateReceiver)
        } catch (e: IllegalArgumentException) {
            Logger.info("BluetoothBeaconSettings/service", "Exception in onDestroy unregisterreceiver. ${e.message}")
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.info("BluetoothBeaconSettings/service", "onStartCommand")
        scanner.startScan(this)
        // START_STICKY asks the system to recreate the service if it is killed; onStartCommand
        // then runs again and restarts the scan.
        return START_STICKY
    }

    /**
     * POSTING runs this on the poster's thread; beacons are refreshed only on Android M and later.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onSystemEvent(event: SystemEvent) {
        Logger.info("BluetoothBeaconSettings/service", "UserInfoUpdated")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanner.updateBeacons()
        }
    }


    private val bluetoothStateReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent?.action) {

                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> {
                        Logger.info("BluetoothBeaconSettings/service/BluetoothState:", "ON")

                        // Falls back to the app context from SipManager; if both are null, the
                        // receiver returns without starting a scan.
                        scanner.startScan(context ?: SipManager.AppContextProvider.getContext()
                        ?: return)
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        Logger.info("BluetoothBeaconSettings/service/BluetoothState:", "OFF")
                        scanner.stopScan()
                    }
                }
            }
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Logger.info("BluetoothBeaconSettings/service", "onTaskRemoved")
        // FLAG_ONE_SHOT allows this pending intent to be used once; the intent targets this same
        // service.
        val restartServicePendingIntent = PendingIntent.getService(
            applicationContext, 1001,
            Intent(applicationContext, BeaconService::class.java), PendingIntent.FLAG_ONE_SHOT
        )
        super.onTaskRemoved(rootIntent)
        val alarmService = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Wake-up alarm on elapsed time, firing one second after the task is removed, so the
        // service is started again after the app is swiped away.
        alarmService[AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000] = restartServicePendingIntent
        enableBluetooth()
    }
}
