/*
 * Shows a Compose education sheet inside the app theme. Confirming runs the caller's callback and
 * then closes the sheet, while dismissing only closes it.
 */
package com.elnorel.elnorel.feature.obtaria

import androidx.compose.runtime.Composable
import theme.AppTheme
import com.elnorel.elnorel.component.bottom_sheet.BaseBottomSheetDialogFragment
import obtaria.compose.VisitorPassEducationBottomSheet

class VisitorPassEducationBottomSheetFragment(
    private val onConfirm: () -> Unit = {}
) : BaseBottomSheetDialogFragment() {

    companion object

    @Composable
    override fun renderContent() {
        AppTheme {
            contentBody()
        }
    }

    @Composable
    private fun contentBody() {
        VisitorPassEducationBottomSheet(
            onConfirm = ::onConfirmClick,
            onDismiss = ::onDismissClick
        )
    }

    private fun onConfirmClick() {
        // The callback runs before dismiss(). With the default empty lambda, confirming only
        // closes the sheet.
        onConfirm.invoke()
        dismiss()
    }

    private fun onDismissClick() {
        dismiss()
    }
}
