package com.elnorel.elnorel.component.bottom_sheet

import android.os.Bundle
import androidx.compose.runtime.Composable
import theme.AppTheme
import yale.ble.BluetoothState

class BluetoothDisclaimerBottomSheet(
    private val bleState: BluetoothState = BluetoothState.Idle,
    private val onClickAction: Runnable? = null,
    private val blueToothRequired: Boolean = false
) : BaseBottomSheetDialogFragment() {

    /**
     * Rebuilt by the fragment manager (after a rotation or a process restart), the sheet has
     * neither the Bluetooth state nor the action, so it closes without showing; the home tab shows
     * a new one if the state still calls for it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onClickAction == null) {
            showsDialog = false
            dismiss()
        }
    }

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
        fragment.onClickAction?.run()
        fragment.dismiss()
    }

    /**
     * Closing without confirming; onClickAction is not run.
     */
    private fun dismissSheet(fragment: BluetoothDisclaimerBottomSheet) {
        fragment.dismiss()
    }
}
