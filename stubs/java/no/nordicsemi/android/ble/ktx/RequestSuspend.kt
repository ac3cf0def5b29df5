// Stand-in for Nordic's Android BLE library's Kotlin extensions (no.nordicsemi.android:ble-ktx),
// which the registry does not serve: the suspending forms of a request that the lock's GATT
// connection awaits. Each enqueues the request and resumes with its data, or with the library's
// exception for its fail status.
package no.nordicsemi.android.ble.ktx

import no.nordicsemi.android.ble.DisconnectRequest
import no.nordicsemi.android.ble.ReadRequest
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.WaitForValueChangedRequest
import no.nordicsemi.android.ble.WriteRequest
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.exception.BluetoothDisabledException
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.InvalidRequestException
import no.nordicsemi.android.ble.exception.RequestFailedException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

private fun failure(request: Request, status: Int): Exception = when (status) {
    FailCallback.REASON_BLUETOOTH_DISABLED -> BluetoothDisabledException()
    FailCallback.REASON_DEVICE_DISCONNECTED -> DeviceDisconnectedException()
    else -> RequestFailedException(request, status)
}

suspend fun WriteRequest.suspend(): Data = suspendCancellableCoroutine { continuation ->
    var sent: Data? = null
    with { _, data -> sent = data }
        .done { continuation.resume(sent ?: Data()) }
        .fail { _, status -> continuation.resumeWithException(failure(this, status)) }
        .invalid { continuation.resumeWithException(InvalidRequestException(this)) }
        .enqueue()
}

suspend fun ReadRequest.suspend(): Data = suspendCancellableCoroutine { continuation ->
    var received: Data? = null
    with { _, data -> received = data }
        .done { continuation.resume(received ?: Data()) }
        .fail { _, status -> continuation.resumeWithException(failure(this, status)) }
        .invalid { continuation.resumeWithException(InvalidRequestException(this)) }
        .enqueue()
}

suspend fun WaitForValueChangedRequest.suspend(): Data = suspendCancellableCoroutine { continuation ->
    var received: Data? = null
    with { _, data -> received = data }
        .done { continuation.resume(received ?: Data()) }
        .fail { _, status -> continuation.resumeWithException(failure(this, status)) }
        .invalid { continuation.resumeWithException(InvalidRequestException(this)) }
        .enqueue()
}

suspend fun DisconnectRequest.suspend(): Unit = suspendCancellableCoroutine { continuation ->
    done { continuation.resume(Unit) }
        .fail { _, status -> continuation.resumeWithException(failure(this, status)) }
        .invalid { continuation.resumeWithException(InvalidRequestException(this)) }
        .enqueue()
}
