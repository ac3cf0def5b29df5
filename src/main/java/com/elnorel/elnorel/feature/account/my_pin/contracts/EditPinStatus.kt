/*
 * Pairs each PIN edit status with an optional icon and message resource, so the PIN screen can
 * show one icon and text per validation state.
 */
package com.elnorel.elnorel.feature.account.my_pin.contracts

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.elnorel.elnorel.R

enum class EditPinStatus(
    @DrawableRes val iconResId: Int? = null,
    @StringRes val textResId: Int? = null
) {
    /**
     * Idle passes no arguments, so both resource ids stay null and callers must cope with a
     * missing icon and text.
     */
    Idle(),
    Validating(
        R.drawable.ic_pin_sync,
        R.string.manage_pin_validation_status_sync,
    ),
    GeneratingRandomPin(
        R.drawable.ic_pin_sync,
        R.string.manage_pin_validation_status_generating,
    ),
    Error(
        R.drawable.ic_pin_error,
        R.string.manage_pin_validation_status_error,
    ),
    Success(
        R.drawable.ic_pin_valid,
        R.string.manage_pin_validation_status_valid,
    )
}
