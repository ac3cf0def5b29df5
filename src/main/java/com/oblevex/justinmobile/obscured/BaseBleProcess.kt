/*
 * Base for BLE key processes. It keeps the digital key, a ready flag and the shared StateFlags,
 * and attaches itself as a LogSink to BleServiceEventManager while a key is in use. setDigitalKey
 * stores the key and re-registers the listener. stopProcess clears the pending and active flags
 * and detaches it. Subclasses reach the stored state only through the protected getters and
 * setters.
 */
package com.oblevex.justinmobile.obscured

import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import com.oblevex.justinmobile.sdk.ble.internal.BleServiceEventManager
import com.oblevex.justinmobile.sdk.model.DigitalKey

abstract class BaseBleProcess(
    context: Context,
    justinBleService: JustinBleService,
    mJustinProcessStatus: StateFlags
) : LogSink {
    private var digitalKey: DigitalKey? = null
    /**
     * Tracks whether addListener has been called, so registerListener never adds this object a
     * second time.
     */
    private var registered = false
    private var context: Context = context
    private var bleService: JustinBleService = justinBleService
    private var processStatus: StateFlags = mJustinProcessStatus
    /**
     * Starts true and is set true again by every setDigitalKey; subclasses lower it through
     * setReady.
     */
    private var ready = true

    private fun registerListener() {
        if (!registered) {
            registered = true
            BleServiceEventManager.addListener(this)
        }
    }

    open fun setDigitalKey(digitalKey: DigitalKey) {
        this.digitalKey = digitalKey
        ready = true
        // Unregistering first resets the flag, so the following call always adds the listener
        // afresh, whether or not it was registered before.
        unregisterListener()
        registerListener()
    }

    protected fun setReady(ready: Boolean) {
        this.ready = ready
    }

    protected fun setKey(digitalKey: DigitalKey?) {
        this.digitalKey = digitalKey
    }

    open fun stopProcess() {
        processStatus.setPending(false)
        processStatus.setActive(false)
        unregisterListener()
    }

    protected fun getStoredKey(): DigitalKey? {
        return digitalKey
    }

    protected fun getBleService(): JustinBleService {
        return bleService
    }

    protected fun getProcessStatus(): StateFlags {
        return processStatus
    }

    fun isReady(): Boolean {
        return ready
    }

    protected fun unregisterListener() {
        // Cleared unconditionally, and removeListener is called even when nothing was registered.
        registered = false
        BleServiceEventManager.removeListener(this)
    }
}
