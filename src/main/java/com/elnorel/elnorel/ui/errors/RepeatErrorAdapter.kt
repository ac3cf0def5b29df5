/*
 * Shows the already-reported error bottom sheet in a ComposeView, running the Runnable when it is
 * clicked.
 */
package com.elnorel.elnorel.ui.errors

import androidx.compose.ui.platform.ComposeView

object RepeatErrorAdapter {
    @JvmStatic
    fun showRepeatError(composeView: ComposeView, onClick: Runnable) {
        composeView.setContent {
            ErrorAlreadyReportedBottomSheetModal { onClick.run() }
        }
    }
}
