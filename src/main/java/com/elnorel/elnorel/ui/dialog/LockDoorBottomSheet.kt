package com.elnorel.elnorel.ui.dialog

import androidx.compose.runtime.Composable
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.LockDoorReminderBottomSheet
import com.elnorel.elnorel.ui.compose.theme.AppTheme

class LockDoorBottomSheet(
    private val onClickAction: Runnable
) : BaseBottomSheetDialogFragment() {

    @Composable
    override fun Content() {
        AppTheme {
            // The action runs before dismiss, so it executes while the fragment is still attached.
            LockDoorReminderBottomSheet(
                onPrimaryButtonClick = {
                    onClickAction.run()
                    dismiss()
                },
                onSecondaryButtonClick = { dismiss() }
            )
        }
    }
}
