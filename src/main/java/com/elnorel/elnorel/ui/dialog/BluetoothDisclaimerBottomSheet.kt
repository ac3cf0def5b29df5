package com.elnorel.elnorel.ui.dialog

import android.os.Bundle
import androidx.compose.runtime.Composable
import bluetooth.Channel
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.BluetoothBottomSheet
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import yale.ble.BluetoothState

class BluetoothDisclaimerBottomSheet(
    private val bleState: Channel = BluetoothState.Idle,
    private val onClickAction: Runnable? = null,
    private val enabled: Boolean = false
) : BaseBottomSheetDialogFragment() {

    /**
     * Rebuilt by the fragment manager (after a rotation or a process restart), the sheet has
     * neither the Bluetooth state nor the action, so it closes without showing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onClickAction == null) {
            showsDialog = false
            dismiss()
        }
    }

    @Composable
    override fun Content() {
        AppTheme {
            // The primary click runs the caller's action and then dismisses; the secondary click
            // only dismisses. The enabled value is passed straight to the sheet.
            BluetoothBottomSheet(
                state = bleState,
                enabled = enabled,
                onPrimaryButtonClick = {
                    onClickAction?.run()
                    dismiss()
                },
                onSecondaryButtonClick = { dismiss() }
            )
        }
    }
}
