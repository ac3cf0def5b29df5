/*
 * Shows a full-height error bottom sheet for too many attempts, which opens itself when first
 * composed. Both the close action and the button end in onClick.
 */
package com.elnorel.elnorel.ui.errors

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource

import com.elnorel.elnorel.R
import app.ui.button.BmxButton as Button
import com.elnorel.elnorel.ui.compose.theme.Theme

import kotlinx.coroutines.launch

@Composable
fun TooManyAttemptsBottomSheetModal(
    onClick: () -> Unit
) {
    Theme {
        val bottomSheetState = rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true
        )
        val scope = rememberCoroutineScope()

        // The constant key runs this effect once per entry into composition, not on every
        // recomposition.
        LaunchedEffect(true) {
            scope.launch {
                // Because half-expanded is skipped, show() goes straight from hidden to fully
                // expanded.
                bottomSheetState.show()
            }
        }

        BaseErrorBottomSheetModal(
            state = bottomSheetState,
            title = stringResource(id = R.string.too_many_sto_attempts_error_title),
            message = stringResource(id = R.string.too_many_sto_attempts_error_message),
            iconRes = R.drawable.ic_bottom_error,
            onClose = {
                scope.launch {
                    // hide() suspends until the sheet has finished hiding, so onClick runs only
                    // after that.
                    bottomSheetState.hide()
                    onClick()
                }
            }
        ) {
            // This path calls onClick without hiding the sheet first.
            Button(
                text = stringResource(id = R.string.support_okay),
                onClick = onClick
            )
        }
    }
}
