/*
 * Runs one BLE unlock attempt: it binds JustinBleService, scans with BleScanController, connects
 * to the reported device through a MasterDeviceManager chosen by ProtocolSelector, and reports to
 * the caller's callbacks. The BLE flag in BackendStateRegistry gates the process: a start sets it,
 * found and success events are posted only while it is set, and finishExecutionTasks clears it.
 * All results are posted to a main-looper Handler, where a 10000 ms timeout also waits and fails
 * the run with 410 unless finishExecutionTasks removes it first. A failed connection that carries
 * a key retries the same device.
 */
package com.oblevex.justinmobile.obscured

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import com.oblevex.justinmobile.sdk.ble.IJustinBleDigitalKeyRetriever
import com.oblevex.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks
import com.oblevex.justinmobile.sdk.ble.IJustinBleResultBaseCallbacks
import com.oblevex.justinmobile.sdk.ble.IJustinBleResultCallbacks
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.common.TechnologyVersion
import com.oblevex.justinmobile.sdk.common.UnlockingMode
import com.oblevex.justinmobile.sdk.common.UnlockingParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

abstract class BleUnlockProcess protected constructor(
    /**
     * Application context.
     */
    private val context: Context,
) {
    /**
     * Created on each start; while it is still null, handleError and the other posts do nothing.
     */
    private var handlerMainProcess: Handler? = null

    /**
     * Number of retries passed to the device manager when connecting to the device found
     */
    private val processRetryCount = 3

    /**
     * Logs show retries done as this value minus retryCount.
     */
    private val maxNumberConnectionRetriesToDevice = 3
    private var retryCount = 0
    /**
     * In milliseconds; it limits both the scan and the whole process.
     */
    private val globalProcessTimeout = 10000
    private var startProcessCallbacks : IJustinBleResultBaseCallbacks? = null
    private var bleService: JustinBleService? = null
    private val blePermissionUtils : BlePermissionUtils = BlePermissionUtils(context)
    private var masterDeviceManager: MasterDeviceManager? = null
    /**
     * Stays true from a bind request until the service connects or disconnects, so bindBleService
     * does not issue a second bind meanwhile.
     */
    private var serviceInitializing : Boolean = false

    /**
     * Default [UnlockingParams].
     */
    protected var defaultUnlockingParams : UnlockingParams = UnlockingParams.Builder()
        .unlockingMode(UnlockingMode.STANDARD_MODE)
        .technologyVersion(TechnologyVersion.V1)
        .build()

    private var deviceScanner: BleScanController? = null
    private val logger = LoggerFactory.getLogger(BleUnlockProcess::class.java)
    private var keyRetriever : IJustinBleDigitalKeyRetriever? = null

    /*
     * Connection to the [JustinBleService].
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            // The cast expects the binder to be JustinBleService.LocalBinder; any other binder
            // throws.
            bleService = (service as JustinBleService.LocalBinder).service

            // Initialize the BLE service.
            if (bleService?.initialize() == false) {
                logger.error("Unable to initialize Bluetooth")
            }

            // Clearing the flag lets a later bindBleService bind again if the service has gone.
            serviceInitializing = false
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            bleService = null
            serviceInitializing = false
        }
    }

    init {
        // A missing Bluetooth permission makes construction throw that exception, before any bind
        // is requested.
        blePermissionUtils.checkBluetoothPermission()?.let { throw it }
        bindBleService()
    }

    /**
     * Starts a run and returns at once; every outcome arrives later through callbacks posted to
     * the main looper.
     */
    protected fun handleStartUnlocking(keyCallback: IJustinBleDigitalKeyRetriever, callbacks: IJustinBleResultBaseCallbacks, unlockingParams:UnlockingParams) {
        bindBleService()
        logger.debug("ӿ Starting access point unlocking...")
        ElapsedTimer.start()

        // While the BLE backend reports enabled, this call fails with 401 on its own callbacks,
        // and the ongoing process keeps running.
        if (isBleEnabled()) {
            val busyError = JustinException(401)
            logger.error(busyError.localizedMessage!!)
            Handler(context.mainLooper).post { callbacks.onFailure(busyError) }
            return
        }

        val gattServiceIntent = Intent(context, JustinBleService::class.java)
        context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        startProcessCallbacks = callbacks
        keyRetriever = keyCallback
        handlerMainProcess = Handler(context.mainLooper)

        // The running flag is set before the permission check, so a permission failure still goes
        // through notifyFailure, which clears it again.
        synchronized(this) {
            setRunning(true)
            val permissionError = blePermissionUtils.checkPermissions()
            if (permissionError == null) {
                // This timeout is dropped only by removePendingCallbacks; otherwise it fires
                // handleError(410) after 10000 ms.
                handlerMainProcess!!.postDelayed({ notifyTimeout(this) }, globalProcessTimeout.toLong())
                retryCount = maxNumberConnectionRetriesToDevice
                try {
                    startScan(unlockingParams)
                } catch (e: JustinException) {
                    handleError(e)
                } catch (e: Exception) {
                    // Any exception that is not a JustinException is reported as 400.
                    handleError(JustinException(400))
                }
                return
            }
            handleError(permissionError)
        }
    }

    // region Process result handlers
    private fun onPreDeviceFound() {
        // Nothing is posted once the run has finished or timed out, because the flag is then
        // cleared.
        if (isBleEnabled()) {
            logger.info("ӿ Pre device Found: " + ElapsedTimer.elapsedSeconds + " sec")
            handlerMainProcess?.post { notifyDeviceFound(this@BleUnlockProcess) }
        }
    }

    /**
     * Only callbacks that implement IJustinBleResultAndDiscoverCallbacks learn of the found
     * device; other callbacks are skipped.
     */
    private fun notifyDeviceFound(instance: BleUnlockProcess) {
        instance.logger.info("ӿ Device Found: " + ElapsedTimer.elapsedSeconds + " sec")
        (instance.startProcessCallbacks as? IJustinBleResultAndDiscoverCallbacks)?.onDeviceFound()
    }

    /**
     * Handles the error provided as a [JustinException]
     * @param justinException A specific [JustinException] that reports the error from the unlocking process.
     */
    internal fun handleError(justinException: JustinException) {
        logger.error(justinException.localizedMessage!!)
        // The failure is queued on the main looper, so the caller sees it on the main thread after
        // this method returns.
        handlerMainProcess?.post { notifyFailure(this@BleUnlockProcess, justinException)}
    }

    private fun notifyFailure(instance: BleUnlockProcess, exception: JustinException) {
        // The finally block makes sure cleanup runs even when the caller's onFailure throws.
        try {
            instance.startProcessCallbacks?.onFailure(exception)
        } finally {
            // Error 401 leaves the ongoing process untouched
            if(exception.errorCode != 401)
            {
                instance.finishExecutionTasks()
                instance.masterDeviceManager?.cancel()
            }
        }
    }

    /**
     * Handles the success of the unlocking process provided as an [AuditTrail] object.
     * @param opResultReportData The object that reports the success of the unlocking process.
     */
    internal fun handleSuccess (opResultReportData: AuditTrail) {
        // Cleanup runs before the post because removeCallbacksAndMessages would otherwise also
        // drop this success message. It also removes the pending timeout.
        if (isBleEnabled()) {
            finishExecutionTasks()
            handlerMainProcess?.post { notifySuccess(this@BleUnlockProcess, opResultReportData) }
        }
    }

    private fun notifySuccess(instance: BleUnlockProcess, auditTrail: AuditTrail) {
        (instance.startProcessCallbacks as? IJustinBleResultCallbacks)?.onSuccess(auditTrail.toResult())
        // Once this is cleared, later failure posts reach no caller. Only
        // IJustinBleResultCallbacks receive onSuccess.
        instance.startProcessCallbacks = null
    }

    private fun removePendingCallbacks() {
        handlerMainProcess?.removeCallbacksAndMessages(null)
    }
    // endregion

    // region Begin process
    internal fun connectDevice(context: Context, device: ScannedDevice, digitalKey: DigitalKey?, unlockingParams: UnlockingParams) {
        // It returns quietly when no run is active, so a late scan result or retry is ignored.
        if(!isBleEnabled()) {
            logger.debug("Executed executeConnectDevice when Running = false")
            return
        }

        logger.debug("ӿ Connecting to ${device.address}...")
        logger.info("ӿ Scanning finished, connecting...")

        // If the service is not bound yet, the run fails with 500.
        val tmpBleService : JustinBleService = this.bleService ?: run {
            handleError(JustinException(500))
            return
        }

        // The manager is stored so notifyFailure can cancel it.
        masterDeviceManager = ProtocolSelector.selectProtocol(context, tmpBleService, device).apply {
            start(digitalKey, processRetryCount, ConnectCallback2(digitalKey, this@BleUnlockProcess, unlockingParams, context, device))
        }
    }

    /**
     * Passes manager events back to the process and keeps the first key, so retries do not ask the
     * caller again.
     */
    private class ConnectCallback2(
        private val key: DigitalKey?,
        private val process: BleUnlockProcess,
        private val params: UnlockingParams,
        private val context: Context,
        private val device: ScannedDevice
    ) :
        DigitalKeyCallback {
        override fun onFailure(ex: JustinException, key: DigitalKey?) {
            process.logger.debug(
                "Error startUnlocking onFailure numberOfRetries: " +
                        (process.maxNumberConnectionRetriesToDevice.minus(process.retryCount))
            )

            // A failure without a key is final and is not retried.
            if (key == null) {
                process.handleError(ex)
                return
            }

            process.retryCount--
            process.deviceScanner = null

            // Trace: start sets retryCount to 3; failures bring it to 2 and then 1, each retrying,
            // and at 0 the error is reported. That gives three connect attempts in all.
            if (process.retryCount > 0) {
                process.logger.warn("Retrying connection with previous device...")
                process.connectDevice(context, device, key, params)
            } else {
                process.handleError(ex)
            }
        }

        override fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey? {
            if (key != null) {
                process.logger.debug("Retrying with the previous digital key")
                return key
            }

            // Exceptions from the caller's retriever count as no key and lead to 402.
            val retrievedKey = runCatching { process.keyRetriever?.retrieve(digitalKeyRetrieveParams) }
                .getOrNull()
            if (retrievedKey != null && retrievedKey.isValid()) {
                // The key is tagged for the requested unlocking mode before it goes to the
                // manager.
                TagCodec.addOfficeModeTag(retrievedKey, params.unlockingMode)
                return retrievedKey
            }

            process.logger.error("Provided key is not valid")
            process.handleError(JustinException(402))
            // The null return comes after the 402 failure has already been posted.
            return null
        }

        override fun onSuccess(opResultReportData: AuditTrail) {
            process.logger.debug("Success startUnlocking with numberOfRetries: " + (process.maxNumberConnectionRetriesToDevice.minus(process.retryCount)))
            process.handleSuccess(opResultReportData)
        }
    }

    private fun startScan(unlockingParams: UnlockingParams) {
        logger.debug("====== STARTING Bluetooth Low Energy SCANNING ======")

        deviceScanner = BleScanController(context).apply {
            startScan(unlockingParams.technologyVersion, globalProcessTimeout, object : BleScanController.ScanListener {

                // A null device means the scan ended without a match, which is reported like the
                // global timeout, as 410.
                override fun onSuccess(scannedDevice: ScannedDevice?) {
                    if (scannedDevice != null) {
                        logger.debug(
                            String.format(
                                "Success called with device: %s - Address: %s - Path Loss: %s",
                                scannedDevice.name,
                                scannedDevice.address,
                                scannedDevice.pathLoss
                            )
                        )
                        // The discover callback is posted before connecting, so the caller hears
                        // of the device even if the connection later fails.
                        onPreDeviceFound()
                        connectDevice(context, scannedDevice, null, unlockingParams)
                    } else {
                        logger.debug("Timeout reached with no devices found")
                        handleError(JustinException(410))
                    }
                }

                override fun onFailure(exception: JustinException) {
                    handleError(exception)
                }
            })
        }
    }
    // endregion

    /**
     * Stops all BLE associated tasks associated when the process finishes.
     */
    private fun finishExecutionTasks() {
        // Disconnects and unbinds, clears the running flag, drops queued timeout and
        // notifications, then stops any scan.
        logger.debug("finishExecutionTasks")
        logger.info("ӿ Elapsed time: " + ElapsedTimer.elapsedSeconds + " sec")
        bleService?.disconnect()
        // unbindService throws if the connection is not bound, so its failure is ignored here.
        runCatching { context.unbindService(serviceConnection)}
        setRunning(false)
        removePendingCallbacks()
        deviceScanner?.stopScan()
    }

    private fun isBleEnabled(): Boolean {
        return BackendStateRegistry.getState(ConnectionType2.BLE)
    }

    /**
     * Binds only when no service is held and no bind is already pending.
     */
    private fun bindBleService()
    {
        synchronized(this) {
            if(bleService == null && !serviceInitializing) {
                serviceInitializing = true
                val gattServiceIntent = Intent(context, JustinBleService::class.java)
                context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    private fun setRunning(isRunning : Boolean){
        BackendStateRegistry.setState(ConnectionType2.BLE, isRunning)
    }

    /**
     * A timeout is reported with the same code as a scan that found nothing.
     */
    private fun notifyTimeout(instance: BleUnlockProcess) {
        instance.logger.debug("Fired timeout of ${instance.globalProcessTimeout}")
        instance.handleError(JustinException(410))
    }
}
