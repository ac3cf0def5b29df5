/*
 * Runs one unlock session with a BLE reader that was already found by a scan: it builds
 * credentials, waits until Bluetooth is on, connects, then drives a request/reply exchange in
 * which each reader notification goes to WlTransaction and the next outgoing packet is written,
 * until a final status. execute holds a mutex for the whole session, moves to the IO dispatcher
 * and caps the session at 25000 ms, turning timeouts and other throwables into failed Results
 * while rethrowing other cancellation. The controller is bound once to a fixed forwarder, which
 * relays each callback to whichever SessionListener runSession has installed in listener.
 * SessionListener posts its callbacks to the main-thread handler and settles the session through
 * complete, which fills the CompletableDeferred that runSession awaits.
 */
package com.elnorel.elnorel.core.ble.rensatro

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import analytics.events.ErrorUtils
import app.timing.RensatroBleCrypto
import app.timing.RensatroCertificateEncoder
import com.galvavel.leafble.BluetoothEvent
import com.galvavel.leafble.WlBluetoothController
import com.galvavel.leafble.WlStatus
import com.galvavel.leafble.WlTransaction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging3.AppLogger
import api.BleCredentials
import api.BleCallback
import rensatro.unlock.RensatroUnlockResult

/**
 * Runs a single RensaTro BLE session against a pre-scanned reader: connect → transaction → complete.
 */
class RensatroBleUnlockFlow(context: Context) {

    /**
     * Used for the controller and for the Bluetooth service lookup, so the long-lived controller
     * keeps no reference to the caller's context.
     */
    private val appContext = context.applicationContext
    private val state = WlBluetoothController(appContext)
    /**
     * Held for all of execute, cleanup included, so a second caller suspends until the first
     * session has disconnected and sessions never share the controller or listener.
     */
    private val mutex = Mutex()
    /**
     * SessionListener posts callbacks here so packet handling and the isCompleted checks run on
     * one thread, in arrival order.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set after the first bind and not cleared anywhere in this class, so the controller is bound
     * to forwarder once per instance while listener changes per session.
     */
    private var bound = false

    /**
     * Written by runSession on the IO dispatcher and read inside forwarder callbacks, hence
     * volatile.
     */
    @Volatile
    private var listener: BleCallback? = null

    /**
     * The one callback given to bind; every event goes to the current listener and is dropped
     * while listener is null, before a session or after cleanup.
     */
    private val forwarder = object : BleCallback {
        override fun dataReceived(data: ByteArray) {
            listener?.dataReceived(data)
        }

        override fun failed(event: BluetoothEvent) {
            listener?.failed(event)
        }

        override fun connecting() { listener?.connecting() }

        override fun connected() { listener?.connected() }

        override fun disconnected() { listener?.disconnected() }

        override fun bluetoothOn() {
            listener?.bluetoothOn()
        }

        override fun scanStarted() {
            listener?.scanStarted()
        }
    }

    /**
     * Returns a Result for almost every failure instead of throwing. For example, a session still
     * waiting after 25000 ms ends with ConnectionFailed("RensaTro session timeout").
     */
    suspend fun execute(
        blobHex: String?,
        kmdHex: String?,
        serial: String,
        device: BluetoothDevice,
        backendDeviceId: String?,
    ): Result<RensatroUnlockResult> = mutex.withLock {
        withContext(Dispatchers.IO) {
            try {
                withTimeout(RENSATRO_FLOW_TIMEOUT_MS) {
                    runSession(blobHex, kmdHex, serial, device, backendDeviceId)
                }
            } catch (e: TimeoutCancellationException) {
                AppLogger.coreLogger.logWarningMessage(
                    TAG,
                    "RensaTro session timeout after $RENSATRO_FLOW_TIMEOUT_MS" + "ms serial=$serial",
                )
                Result.failure(
                    RensatroTransferError.ConnectionFailed("RensaTro session timeout", e),
                )
            } catch (e: CancellationException) {
                // Cancellation of the caller's scope is rethrown so structured concurrency still
                // works; runSession's finally has already run by then.
                throw e
            } catch (t: Throwable) {
                // Any other error is reported, then mapped to ConnectionFailed, with a fixed
                // message when the throwable has none.
                ErrorUtils.reportError(t, TAG)
                Result.failure(RensatroTransferError.ConnectionFailed(t.message ?: "RensaTro error", t))
            }
        }
    }

    /**
     * Single-shot session: connect → transaction → complete.
     * The reader is pre-scanned so no unbounded scan is started.
     */
    private suspend fun runSession(
        blobHex: String?,
        kmdHex: String?,
        serial: String,
        device: BluetoothDevice,
        backendDeviceId: String?,
    ): Result<RensatroUnlockResult> {
        // Logs only the lengths of the hex inputs, 0 for null, not their contents.
        AppLogger.coreLogger.logInfo(
            TAG,
            "RensaTro session begin serial=$serial addr=${device.address} " +
                "backendDeviceId=$backendDeviceId blobLen=${blobHex?.length ?: 0} " +
                "kmdLen=${kmdHex?.length ?: 0} thread=${Thread.currentThread().name}",
        )
        // A null credential ends the session before bind or connect. A null backendDeviceId is
        // passed on as a non-null string via orEmpty.
        val credential = RensatroBleCrypto.buildCredentials(blobHex, kmdHex, backendDeviceId.orEmpty()) ?: run {
            AppLogger.coreLogger.logWarningMessage(TAG, "RensaTro buildWlCredentialOrNull returned null")
            return Result.failure(RensatroTransferError.ConnectionFailed("Invalid RensaTro credential material"))
        }

        // sessionResult is filled only through SessionListener.complete; bleOnSignal by
        // bluetoothOn or by the enabled check below.
        val sessionResult = CompletableDeferred<Result<RensatroUnlockResult>>()
        val bleOnSignal = CompletableDeferred<Unit>()
        val sessionListener = SessionListener(
            handler = mainHandler,
            credential = credential,
            readerSerialHex = serial,
            sessionResult = sessionResult,
            bleOnSignal = bleOnSignal,
            controller = state,
        )

        try {
            // Installed before bind and connect, so forwarder already has a target for this
            // session's first callbacks.
            listener = sessionListener
            if (!bound) {
                AppLogger.coreLogger.logDebug(TAG, "RensaTro WlBluetoothController.bind …")
                state.bind(forwarder)
                bound = true
            }

            // Wait for BLE to be confirmed on
            val adapter = (appContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
                ?.adapter
            // An adapter that is already on completes the signal here, so the wait does not depend
            // on a bluetoothOn callback. A later bluetoothOn is harmless, because completing a
            // finished deferred does nothing.
            if (adapter?.isEnabled == true) {
                AppLogger.coreLogger.logDebug(TAG, "RensaTro BLE already on, skipping bleOn wait")
                bleOnSignal.complete(Unit)
            }
            // If this times out, the exception leaves through finally to execute's catch.
            withTimeout(RENSATRO_BLE_ON_TIMEOUT_MS) { bleOnSignal.await() }

            // Connect directly to the pre-scanned device — no unbounded scan
            AppLogger.coreLogger.logDebug(TAG, "RensaTro connecting to pre-scanned device serial=$serial addr=${device.address}")
            val status = state.connect(device)
            AppLogger.coreLogger.logInfo(TAG, "RensaTro connect result=$status serial=$serial")
            // Any status but OK fails at once; finally still disconnects and closes the listener.
            if (status != WlStatus.OK) {
                return Result.failure(RensatroTransferError.ConnectionFailed("RensaTro connect failed: $status"))
            }

            // Wait for the transaction to complete
            return sessionResult.await()
        } finally {
            // Order matters: listener is cleared first, so callbacks raised by disconnect reach no
            // session. Disconnect errors are swallowed so they cannot replace the returned result
            // or the pending exception. close then blocks any complete still queued on the
            // handler.
            AppLogger.coreLogger.logDebug(TAG, "RensaTro session cleanup disconnect serial=$serial")
            listener = null
            runCatching { state.disconnect() }
            sessionListener.close()
        }
    }

    /**
     * One instance per session; it owns the deferreds and turns controller callbacks and
     * WlTransaction statuses into the session outcome.
     */
    private class SessionListener(
        private val handler: Handler,
        private val credential: BleCredentials,
        private val readerSerialHex: String,
        private val sessionResult: CompletableDeferred<Result<RensatroUnlockResult>>,
        private val bleOnSignal: CompletableDeferred<Unit>,
        private val controller: WlBluetoothController,
    ) : BleCallback {

        /**
         * Written on the IO thread by close and read on the main thread in complete.
         */
        @Volatile
        private var closed = false

        override fun connecting() {
            AppLogger.coreLogger.logDebug(TAG, "RensaTro listener connecting()")
        }

        /**
         * Starts the transaction on the main thread and sends the first packet through advance; it
         * is skipped if the session has already ended. Any throw becomes TransactionFailed.
         */
        override fun connected() {
            AppLogger.coreLogger.logInfo(
                TAG,
                "RensaTro listener connected() — posting WlTransaction.start on main thread serial=$readerSerialHex",
            )
            handler.post {
                if (sessionResult.isCompleted) return@post
                try {
                    WlTransaction.beginTransaction(
                        false,
                        credential,
                        true,
                        false,
                    )
                    advance()
                } catch (t: Throwable) {
                    AppLogger.coreLogger.logErrorMessage(TAG, "RensaTro connected/start failed", t)
                    ErrorUtils.reportError(t, TAG)
                    complete(Result.failure(RensatroTransferError.TransactionFailed(t.message ?: "RensaTro transaction error", t)))
                }
            }
        }

        /**
         * A disconnect before the result is set fails the session as ConnectionFailed; once the
         * result is set, it is ignored.
         */
        override fun disconnected() {
            handler.post {
                if (sessionResult.isCompleted) return@post
                AppLogger.coreLogger.logWarningMessage(
                    TAG,
                    "RensaTro listener disconnected() before session complete serial=$readerSerialHex",
                )
                complete(Result.failure(RensatroTransferError.ConnectionFailed("RensaTro disconnected before completion")))
            }
        }

        /**
         * Not posted: completing a CompletableDeferred works from any thread and only the first
         * completion counts.
         */
        override fun bluetoothOn() {
            bleOnSignal.complete(Unit)
        }

        override fun scanStarted() {}

        override fun failed(event: BluetoothEvent) {
            handler.post {
                if (sessionResult.isCompleted) return@post
                AppLogger.coreLogger.logWarningMessage(
                    TAG,
                    "RensaTro listener error event=$event serial=$readerSerialHex",
                )
                complete(Result.failure(RensatroTransferError.ConnectionFailed("RensaTro BLE error: $event")))
            }
        }

        /**
         * Each notification is handled on the main thread. Any exception from handlePacket,
         * including from WlTransaction, becomes TransactionFailed rather than escaping the
         * handler.
         */
        override fun dataReceived(data: ByteArray) {
            handler.post {
                if (sessionResult.isCompleted) return@post
                runCatching { handlePacket(data) }
                    .onFailure { t ->
                        AppLogger.coreLogger.logErrorMessage(TAG, "RensaTro notification handling failed", t)
                        ErrorUtils.reportError(t, TAG)
                        complete(Result.failure(RensatroTransferError.TransactionFailed(t.message ?: "RensaTro transaction error", t)))
                    }
            }
        }

        fun close() {
            closed = true
        }

        /**
         * COMPLETE succeeds with the result built from the serial. AUTHENTICATED reads metadata
         * only to log its length, ignoring read errors, then continues. UNKNOWN and FAILED fail.
         * Every other status sends the next packet.
         */
        private fun handlePacket(bytes: ByteArray) {
            val status = WlTransaction.processPacket(bytes)
            AppLogger.coreLogger.logDebug(
                TAG,
                "RensaTro notification len=${bytes.size} handlePacket=$status " +
                    "thread=${Thread.currentThread().name}",
            )
            when (status) {
                WlStatus.COMPLETE -> complete(RensatroCertificateEncoder.buildFromSerial(readerSerialHex))
                WlStatus.AUTHENTICATED -> {
                    val metadata = runCatching { WlTransaction.readMetadata() }.getOrNull()
                    AppLogger.coreLogger.logInfo(
                        TAG,
                        "RensaTro reader authenticated metadataLen=${metadata?.size ?: 0} serial=$readerSerialHex",
                    )
                    advance()
                }
                WlStatus.UNKNOWN -> complete(Result.failure(RensatroTransferError.TransactionFailed("RensaTro handlePacket returned UNKNOWN")))
                WlStatus.FAILED -> complete(Result.failure(RensatroTransferError.TransactionFailed("RensaTro handlePacket failed")))
                else -> advance()
            }
        }

        /**
         * One step of the exchange. On OK it writes a packet and returns; the reader's reply then
         * arrives in dataReceived, passes through handlePacket and calls advance again, until
         * COMPLETE or a failure ends the loop.
         */
        private fun advance() {
            if (sessionResult.isCompleted) return
            val (status, packet) = WlTransaction.readNextMessage()
            AppLogger.coreLogger.logDebug(
                TAG,
                "RensaTro getNextPacket status=$status packetLen=${packet?.size ?: 0} " +
                    "thread=${Thread.currentThread().name}",
            )
            // COMPLETE here means the transaction finished without waiting for another
            // notification.
            when (status) {
                WlStatus.COMPLETE -> complete(RensatroCertificateEncoder.buildFromSerial(readerSerialHex))
                WlStatus.FAILED -> complete(Result.failure(RensatroTransferError.TransactionFailed("RensaTro transaction failed at getNextPacket")))
                WlStatus.OK -> {
                    val writeStatus = controller.sendPacket(packet)
                    // A failed write ends the session, since no reply will come to drive the next
                    // step.
                    if (writeStatus == WlStatus.OK) {
                        AppLogger.coreLogger.logDebug(
                            TAG,
                            "RensaTro writePacket OK packetLen=${packet?.size ?: 0} — awaiting reader notification",
                        )
                    } else {
                        AppLogger.coreLogger.logWarningMessage(
                            TAG,
                            "RensaTro writePacket failed status=$writeStatus packetLen=${packet?.size ?: 0} serial=$readerSerialHex",
                        )
                        complete(Result.failure(RensatroTransferError.TransactionFailed("RensaTro writePacket failed: $writeStatus")))
                    }
                }
                else -> {
                    AppLogger.coreLogger.logWarningMessage(
                        TAG,
                        "RensaTro getNextPacket unexpected status=$status",
                    )
                    ErrorUtils.reportError(
                        IllegalStateException("RensaTro getNextPacket unexpected status=$status"),
                        TAG,
                    )
                    complete(Result.failure(RensatroTransferError.TransactionFailed("RensaTro getNextPacket unexpected status: $status")))
                }
            }
        }

        /**
         * The first result wins: later calls leave the deferred as it is, and after close nothing
         * is completed.
         */
        private fun complete(result: Result<RensatroUnlockResult>) {
            if (closed) return
            AppLogger.coreLogger.logInfo(
                TAG,
                "RensaTro session completing success=${result.isSuccess} serial=$readerSerialHex " +
                    "err=${result.exceptionOrNull()?.message} thread=${Thread.currentThread().name}",
            )
            sessionResult.complete(result)
        }
    }

    private companion object {
        private const val TAG = "RensatroBleUnlockFlow"
        /**
         * Overall session budget; the 5000 ms Bluetooth-on wait below is counted inside it.
         */
        private const val RENSATRO_FLOW_TIMEOUT_MS = 25000L
        private const val RENSATRO_BLE_ON_TIMEOUT_MS = 5000L
    }
}
