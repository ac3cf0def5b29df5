package com.elnorel.elnorel.ui.dialog

import androidx.compose.runtime.Composable
import bluetooth.Channel
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.BluetoothBottomSheet
import com.elnorel.elnorel.ui.compose.theme.AppTheme

class BluetoothDisclaimerBottomSheet(
    private val bleState: Channel,
    private val onClickAction: Runnable,
    private val enabled: Boolean
) : BaseBottomSheetDialogFragment() {

    @Composable
    override fun Content() {
        AppTheme {
            // The primary click runs the caller's action and then dismisses; the secondary click
            // only dismisses. The enabled value is passed straight to the sheet.
            BluetoothBottomSheet(
                state = bleState,
                enabled = enabled,
                onPrimaryButtonClick = {
                    onClickAction.run()
                    dismiss()
                },
                onSecondaryButtonClick = { dismiss() }
            )
        }
    }
}
