/*
 * Opens a Compose sheet of lock details. Its view model is built by Koin from the lock id and an
 * optional battery level, both read from the fragment arguments. newInstance is how those
 * arguments are supplied, and closing the sheet only dismisses it.
 */
package com.elnorel.elnorel.feature.yale_lock_details

import android.os.Bundle
import androidx.compose.runtime.Composable
import app.click.YaleLockDetailsBottomSheet
import com.elnorel.elnorel.component.bottom_sheet.BaseBottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class YaleLockDetailsBottomSheetFragment : BaseBottomSheetDialogFragment() {

    companion object {

        private const val ARG_LOCK_ID = "lock_id"
        private const val ARG_BATTERY_LEVEL = "backend_battery_level"

        fun newInstance(
            lockId: String,
            backendBatteryLevel: Int? = null,
        ) = YaleLockDetailsBottomSheetFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_LOCK_ID, lockId)
                // A null level is left out of the bundle rather than stored, so a missing key
                // means there is no level.
                backendBatteryLevel?.let { putInt(ARG_BATTERY_LEVEL, it) }
            }
        }
    }

    private val lockId: String by lazy {
        arguments?.getString(ARG_LOCK_ID)
            ?: throw IllegalArgumentException("Lock ID is required")
    }

    private val backendBatteryLevel: Int? by lazy {
        // The containsKey check is needed because getInt returns 0 for a missing key, and that 0
        // would be mistaken for a real level.
        arguments?.takeIf { it.containsKey(ARG_BATTERY_LEVEL) }?.getInt(ARG_BATTERY_LEVEL)
    }

    private val viewModel: YaleLockDetailsViewModel by viewModel {
        parametersOf(lockId, backendBatteryLevel)
    }

    @Composable
    override fun renderContent() {
        YaleLockDetailsBottomSheet(
            viewModel = viewModel,
            onDismiss = ::onDismissClick,
        )
    }

    private fun onDismissClick() {
        dismiss()
    }
}
