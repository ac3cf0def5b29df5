package com.elnorel.elnorel.component.bottom_sheet

import androidx.compose.runtime.Composable
import theme.AppTheme
import yale.ble.BluetoothState

class BluetoothDisclaimerBottomSheet(
    private val bleState: BluetoothState,
    private val onClickAction: Runnable,
    private val blueToothRequired: Boolean
) : BaseBottomSheetDialogFragment() {

    @Composable
    override fun renderContent() {
        AppTheme {
            composeContent(this)
        }
    }

    @Composable
    private fun composeContent(fragment: BluetoothDisclaimerBottomSheet) {
        BmxBluetoothBottomSheet(fragment.bleState,
            fragment.blueToothRequired,
            onAction = { confirmAndDismiss(fragment) },
            onDismiss = { dismissSheet(fragment) })

    }

    /**
     * The action runs before dismissal, while the fragment is still attached.
     */
    private fun confirmAndDismiss(fragment: BluetoothDisclaimerBottomSheet) {
        fragment.onClickAction.run()
        fragment.dismiss()
    }

    /**
     * Closing without confirming; onClickAction is not run.
     */
    private fun dismissSheet(fragment: BluetoothDisclaimerBottomSheet) {
        fragment.dismiss()
    }
}
