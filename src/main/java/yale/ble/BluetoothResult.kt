/*
 * A closed set of outcomes that a Bluetooth lock operation can report: a connection-status update
 * for an id, a raw result with a code, an error carrying the request parameters, or loading.
 */
package yale.ble

import com.tallevo.network.AuResult

sealed class BluetoothResult {
    data class BluetoothStateUpdate(
        val id: String,
        val yaleLockBleStatus: YaleLockBleStatus
    ): BluetoothResult() {
        override fun toString(): String = "BluetoothState(id=$id, yaleLockBleStatus=$yaleLockBleStatus)"
    }
    /**
     * This is not a data class, so equality is by reference and toString is the default.
     */
    class ResultReceived(val code: Int, val result: AuResult<*>?) : BluetoothResult()
    data class ErrorResult(val data: YaleRequestParams) : BluetoothResult() {
        override fun toString(): String = "Error(data=$data)"
    }
    data object LoadingResult : BluetoothResult() {
        override fun toString(): String = "Loading"
    }
}
