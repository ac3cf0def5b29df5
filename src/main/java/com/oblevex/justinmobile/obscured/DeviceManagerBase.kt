/*
 * Base class for protocol managers that run one BLE session per start call: it connects to the
 * scanned device's address, registers with BleServiceEventManager, and passes events on to the
 * subclass's handleServiceEvent. Results go to the caller through internalCallback, whose pending
 * flag lets only the first success or failure through. cancel and finishExecution remove the
 * listener, close the GATT connection and return the state machine to IDLE. Subclasses supply
 * beginFlow, resetState and the event handling.
 */
package com.oblevex.justinmobile.obscured

import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.ble.internal.BleServiceEventManager
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

abstract class DeviceManagerBase(val context: Context, val justinBleService : JustinBleService, private var device : ScannedDevice) : MasterDeviceManager, LogSink {
    private val logger = LoggerFactory.getLogger(DeviceManagerBase::class.java)
    var connectionTracker: BleStateNode<*, *>? = null
    private var callback: DigitalKeyCallback? = null
    protected var key: DigitalKey? = null
    var processTask: BaseBleProcess? = null
    val stateMachine: SessionResult = SessionResult()
    val flags: StateFlags = StateFlags()

    /**
     * After the first success or failure clears pending, later results are dropped and retrieve
     * returns null.
     */
    val internalCallback= object : DigitalKeyCallback {
        override fun onFailure(ex: JustinException, key: DigitalKey?) {
            flags.takeIf { it.pending }?.let { it.pending = false ; callback?.onFailure(ex , key) }
        }

        override fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams) = flags.takeIf { it.pending }?.let {
            callback?.retrieve(digitalKeyRetrieveParams)
        }

        override fun onSuccess(opResultReportData: AuditTrail) {
            flags.takeIf { it.pending }?.let { it.pending = false ; callback?.onSuccess(opResultReportData) }
        }
    }

    override fun setDevice(scannedDevice: ScannedDevice) {
       this.device = scannedDevice
    }

    /**
     * pending is cleared first, so events that arrive during teardown reach no caller.
     */
    override fun cancel() {
        logger.debug("Canceling MasterDeviceManager processes...")
        flags.pending = false
        flags.active = false
        unregisterListener()
        callback = null
        key = null
        tryDisconnectGatt()
        stateMachine.state = ConnectionState2.IDLE
        processTask?.stopProcess()
        logger.debug("MasterDeviceManager processes cancelled")
    }

    private fun tryDisconnectGatt() {
        logger.debug("tryDisconnectGattIfConnected")
        try {
            justinBleService.disconnect()
            justinBleService.close()
        } catch (t: Exception) {
            //Ignored
        }
    }

    override fun start(key: DigitalKey?, retries: Int, callback: DigitalKeyCallback) {
        flags.pending = true
        flags.active = false
        this.key = key
        this.callback = callback
        this.processTask = null
        logger.debug("Starting flow version ")
        beginFlow()
        resetState()
        stateMachine.clear()
        stateMachine.state = ConnectionState2.IDLE
        connectionTracker?.start(stateMachine)

        // An empty address or a refused connect is fed to the state machine as a disconnect step;
        // if the machine rejects that step, the session fails with 400.
        if (device.address.isEmpty() || !justinBleService.connect(device.address)) {
            if(!stateMachine.dispatch( ProtocolStep.disconnect))
            {
                finishExecution(JustinException(400))
                return
            }
        }

        // Any registration left from an earlier start is removed before this one is added.
        unregisterListener()
        BleServiceEventManager.addListener(this)
    }

    protected abstract fun beginFlow()
    protected abstract fun resetState()
    /**
     * Service log events are routed into the subclass's event handling.
     */
    override fun log(action: String, entry: String?) {
        handleServiceEvent(action, entry)
    }
    protected abstract fun handleServiceEvent(action: String, entry: String?)

    /**
     * The failure goes out through internalCallback, so it reaches the caller only while a result
     * is still pending.
     */
    open fun finishExecution(
        justinException: JustinException,
        tryDisconnect: Boolean = true,
        key: DigitalKey? = null
    ) {
        logger.debug("Finishing execution with " + justinException + " and force " + tryDisconnect)
        this.key = null
        unregisterListener()
        stateMachine.state = ConnectionState2.IDLE
        if(tryDisconnect) {
            tryDisconnectGatt()
        }
        internalCallback.onFailure(justinException, key)
    }

    fun unregisterListener() {
        BleServiceEventManager.removeListener(this)
    }
}
