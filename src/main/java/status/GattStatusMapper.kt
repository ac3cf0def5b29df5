package status

import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import no.nordicsemi.android.ble.callback.FailCallback
import u3.ConnectivityError

/**
 * The error that a failed BLE request's status stands for: the BLE library's own reasons (negative)
 * and the GATT status codes that the lock answers with.
 */
object GattStatusMapper {
    fun toError(status: Int): DKErrorV2 = when (status) {
        FailCallback.REASON_BLUETOOTH_DISABLED -> ConnectivityError.connectionDisabled(DeviceConnectivity.BLE)
        FailCallback.REASON_DEVICE_DISCONNECTED -> ConnectivityError.connectionLost()
        FailCallback.REASON_TIMEOUT -> ConnectivityError.deviceUnreachable(DeviceConnectivity.BLE)
        else -> ConnectivityError.unreachableWithMessage("request failed, status $status")
    }
}
