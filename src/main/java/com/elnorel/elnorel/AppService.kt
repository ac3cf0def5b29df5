/*
 * Runs the app's background service around SIP calls. On creation it registers a connectivity
 * receiver and, on Android M and later, a device-idle receiver. It also creates a high-performance
 * Wi-Fi lock, logs device and version details, and creates SipManager if it does not exist yet.
 * Call-state events arriving through EventBus acquire the lock while a call is confirmed and
 * release it once no calls remain. Companion functions start, restart and query the live instance,
 * and the volatile restarting flag ties onStartCommand, onDestroy and restartSelf together so that
 * a requested restart is carried out once.
 */
package com.elnorel.elnorel

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import com.elnorel.elnorel.sip.CallStateEvent
import com.elnorel.elnorel.sip.SipManager
import com.elnorel.elnorel.utils.AppLifecycleListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.pjsip.pjsua2.pjsip_inv_state

class AppService : Service() {
    private var wifiManager : WifiManager? = null
    private var wifiLock: WifiManager.WifiLock? = null
    private var connectivityReceiver: ConnectivityChecker? = null
    /**
     * Declared without an initializer; the init block at the end of the class assigns it, so it is
     * set before onCreate runs.
     */
    private var idleModeReceiver: BroadcastReceiver?
    private fun logVersionCode() {
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // versionCode is logged as unknown below
        }
        if (pInfo != null) {
            Logger.info("versionCode is ", pInfo.versionCode)
        } else {
            Logger.info("versionCode is unknown")
        }
    }

    private fun logDeviceInfo() {
        Logger.info("DEVICE=" + android.os.Build.DEVICE + "\n"
                + "MODEL=" + android.os.Build.MODEL + "\n"
                + "MANUFACTURER=" + android.os.Build.MANUFACTURER + "\n"
                + "SDK=" + android.os.Build.VERSION.SDK_INT)
    }

    override fun onCreate() {
        // Stays true until setup finishes, so startIfStopped and restartSelf do nothing and
        // onStartCommand ignores restart extras while onCreate is still running.
        restarting = true
        Logger.info("AppService/onCreate:")
        if (connectivityReceiver == null) {
            connectivityReceiver = ConnectivityChecker()
        }
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val filter = IntentFilter()
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            registerReceiver(idleModeReceiver, filter)
        }
        wifiManager = applicationContext
            .getSystemService(WIFI_SERVICE) as WifiManager
        // Not reference-counted, so one release() undoes any number of acquire() calls made by
        // onSystemEvent.
        wifiLock = wifiManager!!.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, packageName + "-wifi-call-lock")
        wifiLock?.setReferenceCounted(false)
        Logger.info(" ==== Phone information dump ====")
        logDeviceInfo()
        logVersionCode()
        // Published only after the lock exists, because onSystemEvent treats a non-null instance
        // as permission to use wifiLock.
        instance = this
        super.onCreate()
        EventBus.getDefault().register(this)
        if (!SipManager.isCreated()) {
            SipManager.create(this)
            Logger.info("AppService/onCreate:", "SipManager created")
        }
        restarting = false
        // Runs after full setup, so stopSelf goes through the normal onDestroy path. Since
        // restarting is false by then, the service is not started again.
        val shouldStop = UpdateActivity.hasCriticalUpdate(this)
        if (shouldStop) {
            Logger.warn("AppService/onCreate:", "stop the service, critical update")
            stopSelf()
        }
    }

    override fun onDestroy() {
        // Tears down in this order: receivers, EventBus, instance (so late events are discarded),
        // the Wi-Fi lock, then SipManager notification. SipManager destruction happens on a
        // separate thread, and only after it returns is the service started again if a restart was
        // requested.
        synchronized(this) {
            Logger.info("AppService/onDestroy:")
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && idleModeReceiver != null) {
                unregisterReceiver(idleModeReceiver)
            }
            EventBus.getDefault().unregister(this)
            instance = null
            wifiLock!!.release()
            SipManager.onServiceDestroyed()
            super.onDestroy()
            Thread(Runnable {
                val manager = SipManager.getInstance(this)
                if (manager != null) {
                    manager.destroy()
                    Logger.info("AppService/onDestroy:",
                        "SipManager destroyed, restarting: " + isRestarting())
                    if (isRestarting()) {
                        startService(this)
                    }
                }
            }).start()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && intent.hasExtra("restart")) {
            Logger.info("AppService", "Restarting the service")
            // with the flag set, onDestroy starts the service again
            if (!restarting) {
                restarting = true
                stopSelf()
            } else {
                Logger.info("AppService", "ignore, already restarting")
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which the check above allows for.
        return START_STICKY
    }

    /**
     * POSTING delivers on the poster's thread, so the synchronized block keeps this from
     * interleaving with onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onSystemEvent(event: CallStateEvent) {
        Logger.info("AppService/callState:", "state: " + event.state)
        val state = event.state
        synchronized(this) {
            if (instance == null) {
                Logger.warn("AppService not ready, discarding call state change to ", state)
                return
            }
            when (state) {
                pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED -> wifiLock!!.acquire()
                // Example: with two confirmed calls the lock is acquired twice. The first
                // disconnect keeps it held because a call remains, and the second releases it.
                pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_inv_state.PJSIP_INV_STATE_NULL ->
                    if (SipManager.hasNoActiveCalls()) {
                        wifiLock!!.release()
                    }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Reads the current idle state from PowerManager instead of from the intent, then tells
     * SipManager whether idle mode was entered or exited.
     */
    class IdleModeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                val idleMode = powerManager.isDeviceIdleMode
                Logger.info("AppService/idleModeReceiver:",
                    "idle mode: " + idleMode + ", intent: " + intent)
                if (idleMode) {
                    SipManager.onIdleModeEntered()
                } else {
                    SipManager.onIdleModeExited()
                }
            }
        }
    }

    companion object {
        /**
         * Non-null from the end of onCreate setup until onDestroy clears it; isInstantiated relies
         * on this alone.
         */
        private var instance : AppService? = null
        @Volatile
        private var restarting = false

        fun isRestarting(): Boolean {
            return restarting
        }

        /**
         * Throws instead of returning null when no instance exists.
         */
        fun requireInstance(): AppService? {
            if (!isInstantiated()) {
                throw RuntimeException("AppService not instantiated yet")
            }
            return instance
        }

        fun isInstantiated(): Boolean {
            return instance != null
        }

        /**
         * Uses SipManager's context because the companion has none, and does nothing if that
         * context is null or a restart is already under way.
         */
        private fun restartSelf(callsFromFCM: Boolean) {
            if (!isRestarting()) {
                val context: Context? = SipManager.getContext()
                if (context != null) {
                    Logger.info("AppService", "restart, will stop self: " + isInstantiated())
                    if (isInstantiated()) {
                        context.stopService(Intent(Intent.ACTION_MAIN).setClass(context, AppService::class.java))
                    }
                    startService(context, callsFromFCM = callsFromFCM)
                }
            }
        }

        /**
         * Returns true only when it tried a start. Its restart argument is forwarded as
         * callsFromFCM, which lets the start go ahead in idle mode.
         */
        fun startIfStopped(restart: Boolean = false): Boolean {
            if (!isInstantiated() && !isRestarting()) {
                restartSelf(restart)
                return true
            }
            return false
        }

        fun startService(context: Context, restart: Boolean = false, callsFromFCM : Boolean = false) {
            var idleMode = false
            // Below Android O, idleMode stays false, so the start is never skipped for idle mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                idleMode = powerManager.isDeviceIdleMode
            }
            // In idle mode the start goes ahead only for FCM-triggered calls or when the app is in
            // the foreground.
            if (idleMode) {
                Logger.info("AppService/startService:", "App in IDLE mode, ignore")
                if (callsFromFCM) {
                    Logger.info("AppService/startService:", "App in IDLE mode, but callsFromFCM is true")
                } else if (AppLifecycleListener.isInForeground()) {
                    Logger.info("AppService/startService:", "App in IDLE mode, but in FG")
                } else return
            }
            val serviceIntent: Intent =
                Intent(Intent.ACTION_MAIN).setClass(context, AppService::class.java)
            if (restart) {
                // onStartCommand reads this extra to stop the service so that onDestroy starts it
                // again.
                serviceIntent.putExtra("restart", true)
            }
            try {
                // An IllegalStateException from a background start is logged and dropped, so
                // callers get no error.
                context.startService(serviceIntent)
            } catch (e: IllegalStateException) {
                Logger.warn("AppService/startService:", "App in IDLE mode, ", e)
            }
        }
    }

    /**
     * Runs before onCreate, so idleModeReceiver is set by the time it is registered.
     */
    init {
        idleModeReceiver = IdleModeReceiver()
    }
}
