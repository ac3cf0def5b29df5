/*
 * Shows a modal bottom sheet that opens itself on entering composition and displays a fixed title,
 * description and icon from resources. The sheet state drives two effects: one opens the sheet,
 * and the other watches currentValue to clear the shared BottomSheetVisibility flag once the sheet
 * returns to Hidden after having been shown. The button hides the sheet before calling onClick.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.common.components.bottom_sheets.BaseInfoBottomSheetModal
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import kotlinx.coroutines.launch
import sheets.BottomSheetVisibility

@Composable
fun LearnMoreBottomSheetModal(
    onClick: () -> Unit
) {
    AppTheme {
        // With skipHalfExpanded set, show() moves straight to Expanded.
        val state = rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true
        )
        val coroutineScope = rememberCoroutineScope()
        // This keeps the initial Hidden value, seen before show() finishes, from clearing the flag
        // immediately.
        val wasShown = remember { mutableStateOf(false) }

        // Open the sheet as soon as it enters the composition
        LaunchedEffect(true) {
            coroutineScope.launch {
                state.show()
            }
        }

        // Clear the shared flag once the sheet has been dismissed
        LaunchedEffect(state.currentValue) {
            if (state.currentValue != ModalBottomSheetValue.Hidden) {
                wasShown.value = true
            } else if (wasShown.value) {
                BottomSheetVisibility.setVisible(
                    false
                )
            }
        }

        BaseInfoBottomSheetModal(
            state = state,
            title = stringResource(id = R.string.bottom_sheet_modal_swipe_to_unlock_unavailable),
            description = stringResource(
                id = R.string.bottom_sheet_modal_swipe_to_unlock_unavailable_description
            ),
            iconRes = R.drawable.ic_offline,
            onClick = {
                coroutineScope.launch {
                    // hide() suspends until the sheet is hidden, so onClick runs only afterwards.
                    state.hide()
                    onClick()
                }
            }
        )
    }
}
