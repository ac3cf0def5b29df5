package errors

import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import status.GattStatusMapper

/** The error that a failed BLE request's status stands for (GattStatusMapper). */
fun Int.mapError(): DKErrorV2 = GattStatusMapper.toError(this)
