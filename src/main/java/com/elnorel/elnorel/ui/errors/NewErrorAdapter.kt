/*
 * Lets callers that use Runnable callbacks show the report-error bottom sheet inside a
 * ComposeView.
 */
package com.elnorel.elnorel.ui.errors

import androidx.compose.ui.platform.ComposeView

object NewErrorAdapter {
    @JvmStatic
    fun showError(composeView: ComposeView, onClick: Runnable, onDismiss: Runnable) {
        // Replaces whatever the view showed before.
        composeView.setContent {
            ReportErrorBottomSheetModal(
                onClick = { onClick.run() },
                onDismiss = { onDismiss.run() }
            )
        }
    }
}
