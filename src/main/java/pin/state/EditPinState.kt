/*
 * Holds one PIN being edited, with its status and digit-length type. The derived properties read
 * the value's current length and whether the status is Idle or Success.
 */
package pin.state

import com.elnorel.elnorel.feature.account.my_pin.contracts.EditPinStatus
import com.elnorel.elnorel.feature.account.my_pin.contracts.EditPinType

data class EditPinState(
    val value: String,
    val status: EditPinStatus = EditPinStatus.Idle,
    val type: EditPinType = EditPinType.FourDigit,
) {
    val valueLength: Int
        get() = value.length
    val isIdle: Boolean
        get() = status == EditPinStatus.Idle
    val isSuccess: Boolean
        get() = status == EditPinStatus.Success
}
