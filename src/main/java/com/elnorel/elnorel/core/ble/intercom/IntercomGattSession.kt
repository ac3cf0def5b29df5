/*
 * Wraps one Android BLE GATT connection to an intercom device and turns the callback-driven GATT
 * API into suspend functions. open connects, discovers the challenge service and resolves its
 * three characteristics. After that, enableNotifications, writeCharacteristic, readCharacteristic
 * and awaitCharacteristicChanged each park a continuation in their own pending slot, and the
 * matching gattCallback method clears that slot and resumes it. Notifications are matched by UUID
 * under lock: expectCharacteristic arms a UUID before a command is written, so a notification that
 * arrives before awaitCharacteristicChanged is buffered in pendingValue. A disconnect or close
 * fails every waiter and releases the GATT.
 */
package com.elnorel.elnorel.core.ble.intercom

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.os.Build
import analytics.events.reportError
import app.intercom.ble.IntercomBleIds
import app.intercom.ble.IntercomGattCharacteristics
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import logging3.AppLogger
import java.util.UUID

/** GATT session for the intercom challenge/response exchange. */
class IntercomGattSession(context: Context) {
    /**
     * The application context is kept so the session holds no reference to the caller's Activity.
     */
    private val context = context.applicationContext
    private val gattUuids = IntercomBleIds
    /**
     * Null when the system has no BluetoothManager; findDevice then returns null and open fails
     * with "Bluetooth unavailable".
     */
    private val bluetoothAdapter: BluetoothAdapter? =
        (this.context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    /**
     * Always guards expectedUuid and pendingValue, and guards pendingNotification on the
     * notification paths. The other pending slots are read and cleared without it.
     */
    private val lock = Any()
    private var gatt: BluetoothGatt? = null
    /**
     * Read only by the connection-priority log line; disconnectGatt clears it together with gatt.
     */
    private var deviceAddress: String? = null
    /**
     * Set once discovery succeeds and cleared when the current gatt is disconnected.
     */
    private var characteristics: IntercomGattCharacteristics? = null

    /**
     * There is one slot per kind of operation. Each callback clears its slot before resuming, so a
     * late or duplicate callback finds null and returns early.
     */
    private var pendingServiceDiscovery: CancellableContinuation<IntercomGattCharacteristics>? = null
    private var pendingRead: CancellableContinuation<ByteArray>? = null
    private var pendingWrite: CancellableContinuation<Unit>? = null
    private var pendingDescriptorWrite: CancellableContinuation<Unit>? = null
    private var pendingNotification: CancellableContinuation<ByteArray>? = null
    /**
     * The UUID whose next notification is captured. While it is null, deliverNotification drops
     * every notification.
     */
    private var expectedUuid: UUID? = null

    // Notification of the expected characteristic that arrived before anyone awaited it.
    private var pendingValue: ByteArray? = null

    /**
     * close() runs first, so any earlier connection is torn down and its waiters fail. The call
     * completes only in onServicesDiscovered, once the challenge service and all three
     * characteristics are found. Connection errors, discovery errors and missing service or
     * characteristics all resume it with an exception. Cancelling it disconnects and closes the
     * new GATT.
     */
    suspend fun open(address: String): IntercomGattCharacteristics =
        withContext(Dispatchers.IO) {
            close()
            val device = findDevice(address)
                ?: throw IllegalStateException("Bluetooth unavailable for $address")
            deviceAddress = address
            characteristics = null
            // The slot is filled before connectGatt so the connection callbacks, which arrive on
            // another thread, always find a waiter.
            suspendCancellableCoroutine { cont ->
                pendingServiceDiscovery = cont
                val localGatt = try {
                    device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                } catch (e: Exception) {
                    AppLogger.coreLogFacade.logWarningMessage(
                        "IntercomGattSession",
                        "connectGatt failed: ${e.message}",
                    )
                    e.reportError("IntercomGattSession")
                    // failConnect resumes this continuation through pendingServiceDiscovery. gatt
                    // is still null after close(), so no disconnect happens here.
                    failConnect(e)
                    return@suspendCancellableCoroutine
                }
                if (localGatt == null) {
                    val e = IllegalStateException("connectGatt returned null")
                    AppLogger.coreLogFacade.logWarningMessage("IntercomGattSession", e.message ?: "connectGatt returned null")
                    e.reportError("IntercomGattSession")
                    failConnect(e)
                    return@suspendCancellableCoroutine
                }
                // The callbacks use their own gatt parameter, so discovery does not depend on this
                // assignment. Later operations and disconnectGatt do.
                gatt = localGatt
                cont.invokeOnCancellation { disconnectGatt(localGatt) }
            }
        }

    /**
     * This takes two steps: setCharacteristicNotification routes notifications to the callback
     * locally, and the CCCD write asks the peripheral to send them. The call suspends until
     * onDescriptorWrite reports the CCCD write.
     */
    suspend fun enableNotifications(characteristic: BluetoothGattCharacteristic) {
        withContext(Dispatchers.IO) {
            val localGatt = gatt ?: error("GATT not connected")
            if (!localGatt.setCharacteristicNotification(characteristic, true)) {
                error("setCharacteristicNotification returned false")
            }
            val cccd =
                characteristic.getDescriptor(gattUuids.clientConfigUuid)
                    ?: error("CCCD missing on ${characteristic.uuid}")
            val value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            suspendCancellableCoroutine<Unit> { cont ->
                pendingDescriptorWrite = cont
                cont.invokeOnCancellation { pendingDescriptorWrite = null }
                val started =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        localGatt.writeDescriptor(cccd, value) == BluetoothStatusCodes.SUCCESS
                    } else {
                        @Suppress("DEPRECATION")
                        cccd.value = value
                        @Suppress("DEPRECATION")
                        localGatt.writeDescriptor(cccd)
                    }
                // When the operation did not start, no callback will arrive, so the slot is
                // cleared and the caller fails at once.
                if (!started) {
                    pendingDescriptorWrite = null
                    cont.resumeWithException(IllegalStateException("writeDescriptor CCCD failed"))
                }
            }
        }
    }

    /**
     * Suspends until onCharacteristicWrite. Any failure also disarms the notification expectation,
     * so a reply to a failed command is never buffered for a later await.
     */
    suspend fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: Int) {
        withContext(Dispatchers.IO) {
            val localGatt = gatt ?: error("GATT not connected")
            characteristic.writeType = writeType
            suspendCancellableCoroutine<Unit> { cont ->
                pendingWrite = cont
                cont.invokeOnCancellation { pendingWrite = null }
                val result =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        localGatt.writeCharacteristic(characteristic, value, writeType)
                    } else {
                        @Suppress("DEPRECATION")
                        characteristic.value = value
                        @Suppress("DEPRECATION")
                        if (localGatt.writeCharacteristic(characteristic)) BluetoothStatusCodes.SUCCESS else BluetoothGatt.GATT_FAILURE
                    }
                // The branches differ only in the error message: API 33+ includes the returned
                // status code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (result != BluetoothStatusCodes.SUCCESS) {
                        pendingWrite = null
                        synchronized(lock) {
                            pendingValue = null
                            expectedUuid = null
                        }
                        cont.resumeWithException(IllegalStateException("writeCharacteristic code=$result"))
                    }
                } else if (result != BluetoothStatusCodes.SUCCESS) {
                    pendingWrite = null
                    synchronized(lock) {
                        pendingValue = null
                        expectedUuid = null
                    }
                    cont.resumeWithException(IllegalStateException("writeCharacteristic failed"))
                }
            }
        }
    }

    /**
     * Resumes through deliverRead with the bytes from whichever read callback matches the API
     * level. A non-success status becomes an exception.
     */
    suspend fun readCharacteristic(characteristic: BluetoothGattCharacteristic): ByteArray =
        withContext(Dispatchers.IO) {
            val localGatt = gatt ?: error("GATT not connected")
            suspendCancellableCoroutine { cont ->
                pendingRead = cont
                cont.invokeOnCancellation { pendingRead = null }
                if (!localGatt.readCharacteristic(characteristic)) {
                    pendingRead = null
                    cont.resumeWithException(IllegalStateException("readCharacteristic failed to start"))
                }
            }
        }

    /**
     * Call this before writing the command that triggers a notification. For example, after
     * expectCharacteristic(status) and then a write to requestUnlock, a status notification that
     * lands before awaitCharacteristicChanged(status) is kept rather than dropped. Calling it
     * again discards any buffered value.
     */
    fun expectCharacteristic(characteristic: BluetoothGattCharacteristic) {
        synchronized(lock) {
            expectedUuid = characteristic.uuid
            pendingValue = null
        }
    }

    /**
     * Returns a buffered notification at once if one is held for this characteristic. Otherwise it
     * suspends until deliverNotification hands over the next one.
     */
    suspend fun awaitCharacteristicChanged(characteristic: BluetoothGattCharacteristic): ByteArray =
        withContext(Dispatchers.IO) {
            gatt ?: error("GATT not connected")
            suspendCancellableCoroutine { cont ->
                val buffered =
                    synchronized(lock) {
                        // If another UUID was armed, its buffer is discarded and this one is
                        // armed. Without an earlier expectCharacteristic, only notifications that
                        // arrive after this point are caught.
                        if (expectedUuid != characteristic.uuid) {
                            pendingValue = null
                            expectedUuid = characteristic.uuid
                        }
                        // A buffered value is consumed and the expectation disarmed. Otherwise the
                        // coroutine is parked inside the same lock, so no notification can arrive
                        // between the check and the park.
                        pendingValue?.also {
                            pendingValue = null
                            expectedUuid = null
                        } ?: run {
                            pendingNotification = cont
                            null
                        }
                    }
                if (buffered != null) {
                    cont.resume(buffered)
                    return@suspendCancellableCoroutine
                }
                // On cancellation the slot is cleared only if it still holds this continuation.
                // The expectation is dropped only if it is still this UUID, and any buffered value
                // is discarded.
                cont.invokeOnCancellation {
                    synchronized(lock) {
                        if (pendingNotification === cont) {
                            pendingNotification = null
                        }
                        if (expectedUuid == characteristic.uuid) {
                            expectedUuid = null
                        }
                        pendingValue = null
                    }
                }
            }
        }

    /**
     * This is also the first step of open, so reopening always starts from a clean state.
     */
    fun close() {
        failAll(IllegalStateException("Session closed"))
    }

    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed address; that case becomes
     * null.
     */
    private fun findDevice(address: String): BluetoothDevice? {
        val adapter = bluetoothAdapter ?: return null
        return try {
            adapter.getRemoteDevice(address)
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /**
     * disconnect is followed by close to release the client. Session state is cleared only if
     * target is still the current gatt, so tearing down a stale handle leaves a newer connection
     * untouched.
     */
    private fun disconnectGatt(target: BluetoothGatt?) {
        target ?: return
        try {
            target.disconnect()
            target.close()
        } catch (e: Exception) {
            AppLogger.coreLogFacade.logWarningMessage("IntercomGattSession", "disconnectQuietly: ${e.message}")
        }
        if (gatt === target) {
            gatt = null
            characteristics = null
            deviceAddress = null
        }
    }

    /**
     * The connect waiter is resumed only while active, so a cancelled or already-finished open is
     * not resumed twice.
     */
    private fun failConnect(error: Throwable) {
        val cont = pendingServiceDiscovery
        pendingServiceDiscovery = null
        if (cont?.isActive == true) {
            cont.resumeWithException(error)
        }
        disconnectGatt(gatt)
    }

    /**
     * Each waiter is resumed only if still active, and then every slot is cleared. This runs both
     * from close() and from the disconnected callback.
     */
    private fun failAll(error: Throwable) {
        pendingRead?.let { c -> if (c.isActive) c.resumeWithException(error) }
        pendingWrite?.let { c -> if (c.isActive) c.resumeWithException(error) }
        pendingDescriptorWrite?.let { c -> if (c.isActive) c.resumeWithException(error) }
        pendingNotification?.let { c -> if (c.isActive) c.resumeWithException(error) }
        pendingServiceDiscovery?.let { c -> if (c.isActive) c.resumeWithException(error) }
        pendingRead = null
        pendingWrite = null
        pendingDescriptorWrite = null
        pendingNotification = null
        pendingServiceDiscovery = null
        synchronized(lock) {
            expectedUuid = null
            pendingValue = null
        }
        disconnectGatt(gatt)
    }

    /**
     * One callback object is shared by every connectGatt call on this session. Its methods run on
     * the Bluetooth binder thread, not on the coroutine's thread.
     */
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // A connected state with a non-success status is treated as a failed connect.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        failConnect(IllegalStateException("Connect failed status=$status"))
                        return
                    }
                    // The priority result is only logged; service discovery goes ahead either way.
                    requestHighPriority(gatt)
                    if (!gatt.discoverServices()) {
                        failConnect(IllegalStateException("discoverServices failed to start"))
                    }
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Any disconnect, including one during connect or discovery, fails every
                    // waiter, open included.
                    failAll(IllegalStateException("Disconnected (status=$status)"))
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // With no open waiting, for example after a cancel or close, the discovery result is
            // ignored.
            val cont = pendingServiceDiscovery ?: return
            if (status != BluetoothGatt.GATT_SUCCESS) {
                pendingServiceDiscovery = null
                if (cont.isActive) {
                    cont.resumeWithException(IllegalStateException("onServicesDiscovered status=$status"))
                }
                disconnectGatt(gatt)
                return
            }
            val service =
                gatt.getService(gattUuids.challengeUuid) ?: run {
                    pendingServiceDiscovery = null
                    if (cont.isActive) {
                        cont.resumeWithException(IllegalStateException("Missing service ${gattUuids.challengeUuid}"))
                    }
                    disconnectGatt(gatt)
                    return
                }
            // The characteristic under commandUuid becomes the challenge field.
            val challenge = service.getCharacteristic(gattUuids.commandUuid)
            val requestUnlock = service.getCharacteristic(gattUuids.requestUnlockUuid)
            val status = service.getCharacteristic(gattUuids.statusUuid)
            // All three characteristics are required; if any is absent, open fails and the link is
            // dropped.
            if (challenge == null || requestUnlock == null || status == null) {
                pendingServiceDiscovery = null
                if (cont.isActive) {
                    cont.resumeWithException(
                        IllegalStateException("Missing challenge/status/request-unlock characteristics"),
                    )
                }
                disconnectGatt(gatt)
                return
            }
            val discovered =
                IntercomGattCharacteristics(
                    challenge = challenge,
                    requestUnlock = requestUnlock,
                    status = status,
                )
            characteristics = discovered
            pendingServiceDiscovery = null
            if (cont.isActive) {
                cont.resume(discovered)
            }
        }

        // Only one overload delivers per API level. The legacy one returns on API 33+, so a
        // notification is never handed over twice.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            deliverNotification(characteristic, value)
        }

        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return
            deliverNotification(characteristic, characteristic.value ?: byteArrayOf())
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
            status: Int,
        ) {
            // Reads follow the same split: this overload acts only on API 33+, and the legacy one
            // only below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                deliverRead(characteristic, value, status)
            }
        }

        @Suppress("DEPRECATION")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return
            deliverRead(characteristic, characteristic.value ?: byteArrayOf(), status)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // The slot is cleared before the isActive check, so a cancelled waiter leaves nothing
            // behind. A failed write also disarms the notification expectation, as in
            // writeCharacteristic.
            val cont = pendingWrite ?: return
            pendingWrite = null
            if (!cont.isActive) return
            if (status != BluetoothGatt.GATT_SUCCESS) {
                synchronized(lock) {
                    pendingValue = null
                    expectedUuid = null
                }
                cont.resumeWithException(IllegalStateException("onCharacteristicWrite status=$status"))
            } else {
                cont.resume(Unit)
            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt,
            descriptor: android.bluetooth.BluetoothGattDescriptor,
            status: Int,
        ) {
            // Writes to other descriptors are ignored, so only the CCCD write completes
            // enableNotifications.
            if (descriptor.uuid != gattUuids.clientConfigUuid) return
            val cont = pendingDescriptorWrite ?: return
            pendingDescriptorWrite = null
            if (!cont.isActive) return
            if (status != BluetoothGatt.GATT_SUCCESS) {
                cont.resumeWithException(IllegalStateException("onDescriptorWrite status=$status"))
            } else {
                cont.resume(Unit)
            }
        }

        private fun deliverRead(characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            val cont = pendingRead ?: return
            pendingRead = null
            if (!cont.isActive) return
            if (status == BluetoothGatt.GATT_SUCCESS) {
                cont.resume(value)
            } else {
                cont.resumeWithException(IllegalStateException("onCharacteristicRead status=$status"))
            }
        }

        // The decision is made under lock and the resume happens outside it. The cases are:
        // nothing armed, or another UUID, means the value is dropped; a waiting coroutine means it
        // is resumed and everything is disarmed; no waiter means the value is buffered, replacing
        // any earlier buffered value.
        private fun deliverNotification(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            val deliver =
                synchronized(lock) {
                    val expected = expectedUuid ?: return@synchronized null
                    if (characteristic.uuid != expected) return@synchronized null
                    val cont = pendingNotification
                    if (cont != null) {
                        pendingNotification = null
                        expectedUuid = null
                        pendingValue = null
                        // If the waiter was already cancelled, the value is dropped rather than
                        // buffered.
                        if (cont.isActive) cont to value else null
                    } else {
                        pendingValue = value
                        null
                    }
                }
            deliver?.let { (cont, bytes) -> cont.resume(bytes) }
        }
    }

    /**
     * Requested right after connecting and before service discovery; a false return is only logged
     * at debug level.
     */
    private fun requestHighPriority(localGatt: BluetoothGatt) {
        val ok = localGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
        if (!ok) {
            AppLogger.coreLogFacade.logDebug("IntercomGattSession", "requestConnectionPriority(HIGH) returned false for addr=$deviceAddress")
        }
    }
}
