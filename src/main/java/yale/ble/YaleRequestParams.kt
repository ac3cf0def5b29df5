/*
 * Request identifiers, which also come back as the payload of BluetoothResult.ErrorResult.
 */
package yale.ble

data class YaleRequestParams(
    val itemId: Int,
    val yaleLockId: String,
    val bmxId: String
)
