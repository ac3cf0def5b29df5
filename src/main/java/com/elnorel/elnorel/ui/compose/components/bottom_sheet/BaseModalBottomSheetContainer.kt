/*
 * Presents a Material modal bottom sheet driven by a nullable data value: a non-null value opens
 * the sheet, and its content lambda receives that value. An effect on the settled value records
 * whether the sheet has been shown, so the caller's onDismiss fires on later returns to Hidden.
 * The back key can also report dismissal while the sheet is visible. Sheet height is capped at a
 * fraction of the height the layout receives.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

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
import kotlinx.coroutines.launch
import theme.AppTheme

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BaseModalBottomSheetContainer(
    modifier: Modifier = Modifier,
    sheetData: Any? = null,
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    ),
    onDismiss: () -> Unit = {},
    dismissOnBack: Boolean = true,
    shape: Shape = RoundedCornerShape(
        topStart = 40.dp,
        topEnd = 40.dp,
        bottomStart = 0.dp,
        bottomEnd = 0.dp
    ),
    backgroundColor: Color = AppTheme.colors.background.primary,
    maxHeightFraction: Float = 1f,
    sheetContent: @Composable BoxScope.(data: Any) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    val dismissDialog = { coroutineScope.launch { sheetState.hide() } }

    // Keyed on sheetData, so each new non-null value opens the sheet again; a change back to null
    // does not hide it here.
    LaunchedEffect(sheetData) {
        if (sheetData != null) {
            sheetState.show()
        }
    }

    // Keyed on the settled value, so onDismiss runs whenever the sheet comes to rest hidden,
    // once it has been shown at least once.
    val wasShown = remember { mutableStateOf(false) }
    LaunchedEffect(sheetState.currentValue) {
        if (sheetState.currentValue == ModalBottomSheetValue.Hidden) {
            if (wasShown.value) onDismiss()
        } else {
            wasShown.value = true
        }
    }

    if (dismissOnBack) {
        // Enabled only while the sheet is visible; it calls onDismiss but does not call hide()
        // itself.
        BackHandler(sheetState.isVisible) {
            onDismiss()
        }
    }

    // The content slot is empty, so this layout draws only the scrim and the sheet.
    ModalBottomSheetLayout(
        sheetContent = {
            BoxWithConstraints {
                // maxHeight is the constraint BoxWithConstraints receives; with 800 dp available
                // and a fraction of 0.5, the content can grow to at most 400 dp.
                Box(
                    modifier = Modifier.heightIn(
                        min = 0.dp,
                        max = maxHeight * maxHeightFraction
                    ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Without data the sheet still needs a measurable child.
                    sheetData?.let { sheetContent(it) } ?: Spacer(
                        Modifier.height(
                            1.dp
                        )
                    )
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
