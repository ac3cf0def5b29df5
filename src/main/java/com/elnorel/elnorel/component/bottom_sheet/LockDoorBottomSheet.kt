package com.elnorel.elnorel.component.bottom_sheet

import android.os.Bundle
import androidx.compose.runtime.Composable
import app.theme.AppTheme

class LockDoorBottomSheet(
    private val onClickAction: Runnable? = null,
) : BaseBottomSheetDialogFragment() {

    /**
     * Rebuilt by the fragment manager (after a rotation or a process restart), the sheet has no
     * action to run, so it closes without showing; the home tab shows a new one if the reminder
     * still applies.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onClickAction == null) {
            showsDialog = false
            dismiss()
        }
    }

    /**
     * The caller's action runs before the sheet closes. Cancel closes the sheet without running
     * it.
     */
    private fun onConfirmClick() {
        onClickAction?.run()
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
