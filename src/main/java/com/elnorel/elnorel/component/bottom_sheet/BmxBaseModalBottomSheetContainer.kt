/*
 * Wraps the Material modal bottom sheet so that it opens when a non-null item is supplied and
 * renders that item through the caller's content lambda. Item changes drive show(), back presses
 * and other hides go through the sheet state, and an effect watching the settled value reports
 * dismissal back through onDismiss. The content height is capped at a fraction of the space the
 * sheet is given.
 */
package com.elnorel.elnorel.component.bottom_sheet

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import theme.AppTheme

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun BmxBaseModalBottomSheetContainer(
    modifier: Modifier = Modifier,
    sheetItem: Any? = null,
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    ),
    onDismiss: () -> Unit = {},
    showBackHandler: Boolean = true,
    shape: Shape = RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp),
    backgroundColor: Color = AppTheme.colors.background.primary,
    heightFraction: Float = 1f,
    sheetContent: @Composable BoxScope.(Any) -> Unit,
) {
    // hide() and show() are suspend functions, so the back handler needs a composition-bound scope
    // to call them from a plain callback.
    val scope = rememberCoroutineScope()

    // Only hides the sheet; onDismiss is reached later, when the currentValue effect sees Hidden.
    val dismiss = {
        scope.launch {
            sheetState.hide()
        }
    }
    // Keyed on the item, so it restarts only when a new, unequal item arrives; setting the item to
    // null does not hide the sheet.
    LaunchedEffect(sheetItem) {
        if (sheetItem != null) {
            sheetState.show()
        }
    }

    // Runs on every settle; onDismiss fires only on reaching Hidden after the sheet has been shown,
    // not on first composition when the sheet starts Hidden.
    val wasShown = remember { mutableStateOf(false) }
    LaunchedEffect(sheetState.currentValue) {
        if (sheetState.currentValue == ModalBottomSheetValue.Hidden) {
            if (wasShown.value) {
                onDismiss()
            }
        } else {
            // Never reset to false, so after the first show every later return to Hidden calls
            // onDismiss.
            wasShown.value = true
        }
    }

    if (showBackHandler) {
        // Enabled only while the sheet is visible, so back presses pass through to other handlers
        // when it is hidden.
        BackHandler(sheetState.isVisible) {
            dismiss()
        }
    }
    // The empty content means this layout draws only the scrim and sheet, with no screen content
    // of its own.
    ModalBottomSheetLayout(
        sheetContent = {
            BoxWithConstraints {
                // For example, a maxHeight of 800dp with a heightFraction of 0.5f caps the sheet
                // at 400dp, while the default 1f allows the full height.
                Box(
                    modifier = Modifier.heightIn(
                        min = 0.dp,
                        max = maxHeight * heightFraction,
                    ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    if (sheetItem != null) {
                        sheetContent(sheetItem)
                    } else {
                        // Sheet may become visible before its item is set; keep a minimal placeholder
                        Spacer(modifier = Modifier.height(1.dp))
                    }
                }
            }
        },
        modifier = modifier,
        sheetState = sheetState,
        sheetShape = shape,
        sheetBackgroundColor = backgroundColor,
        content = {},
    )
}
