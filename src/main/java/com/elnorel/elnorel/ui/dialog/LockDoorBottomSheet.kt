package com.elnorel.elnorel.ui.dialog

import android.os.Bundle
import androidx.compose.runtime.Composable
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.LockDoorReminderBottomSheet
import com.elnorel.elnorel.ui.compose.theme.AppTheme

class LockDoorBottomSheet(
    private val onClickAction: Runnable? = null
) : BaseBottomSheetDialogFragment() {

    /**
     * Rebuilt by the fragment manager (after a rotation or a process restart), the sheet has no
     * action to run, so it closes without showing.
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
            // The action runs before dismiss, so it executes while the fragment is still attached.
            LockDoorReminderBottomSheet(
                onPrimaryButtonClick = {
                    onClickAction?.run()
                    dismiss()
                },
                onSecondaryButtonClick = { dismiss() }
            )
        }
    }
}
