package com.elnorel.elnorel.component.bottom_sheet

import androidx.compose.runtime.Composable
import app.theme.AppTheme

class LockDoorBottomSheet(
    private val onClickAction: Runnable,
) : BaseBottomSheetDialogFragment() {

    /**
     * The caller's action runs before the sheet closes. Cancel closes the sheet without running
     * it.
     */
    private fun onConfirmClick() {
        onClickAction.run()
        dismiss()
    }

    private fun onCancelClick() {
        dismiss()
    }

    @Composable
    override fun renderContent() {
        AppTheme {
            BmxLockDoorReminderBottomSheet(
                onDontRemind = ::onConfirmClick,
                onDismiss = ::onCancelClick,
            )
        }
    }

}
