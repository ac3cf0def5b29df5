package com.elnorel.elnorel.component.bottom_sheet

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import theme.AppTheme
import bottomsheet.BottomSheetVisibility
import bottomsheet2.BaseInfoBottomSheetModal
import com.elnorel.elnorel.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun BmxLearnMoreBottomSheetModal(
    onClick: () -> Unit
) {
    AppTheme {
        content(onClick)
    }
}

@Composable
private fun content(
    onClick: () -> Unit
) {
    // Skipping half-expanded makes show() open the sheet fully.
    val state = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )
    val scope = rememberCoroutineScope()
    val wasShown = remember { mutableStateOf(false) }

    // Show the sheet as soon as it enters the composition.
    LaunchedEffect(true) {
        scope.launch {
            state.show()
        }
    }

    // Keyed on currentValue, so it reruns on each settled change and catches swipe or scrim
    // dismissal as well as the button. On entry, while the initial value is Hidden, the sheet has
    // not been shown yet, so the flag is left as it is.
    LaunchedEffect(state.currentValue) {
        if (state.currentValue != ModalBottomSheetValue.Hidden) {
            wasShown.value = true
        } else if (wasShown.value) {
            BottomSheetVisibility.setVisible(false)
        }
    }

    BaseInfoBottomSheetModal(
        state = state,
        title = stringResource(R.string.bottom_sheet_modal_swipe_to_unlock_unavailable),
        message = stringResource(R.string.bottom_sheet_modal_swipe_to_unlock_unavailable_description),
        iconRes = R.drawable.ic_offline,
        onClose = { scope.hideAndInvoke(state, onClick) }
    )
}

private fun CoroutineScope.hideAndInvoke(state: ModalBottomSheetState, onClick: () -> Unit) {
    launch {
        // hide() suspends until the animation ends, so onClick runs only after the sheet has
        // closed.
        state.hide()
        onClick.invoke()
    }
}
