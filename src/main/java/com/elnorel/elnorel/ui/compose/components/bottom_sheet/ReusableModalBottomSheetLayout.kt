/*
 * Wraps Material's ModalBottomSheetLayout so each sheet gets 40dp rounded top corners, the theme
 * surface background and horizontally centered content. The caller's content is the screen behind
 * the sheet, while sheetContent is placed in a Column inside BoxWithConstraints so the available
 * height can be read. The default state starts hidden and skips the half-expanded stop, and it is
 * created inside the call, so a caller that must open the sheet from code passes its own state.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppTheme

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ReusableModalBottomSheetLayout(
    state: ModalBottomSheetState =
        rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true,
        ),
    dismissKeyboardEnabled: Boolean = false,
    sheetContent: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp)

    ModalBottomSheetLayout(
        sheetContent = {
            BoxWithConstraints {
                val maxHeightFraction = if (dismissKeyboardEnabled) 1f else 0.97f
                // Without the flag the sheet is capped just below the available height
                val modifier =
                    if (dismissKeyboardEnabled) {
                        // With the flag set, no width or height constraint is added, so the sheet
                        // takes its content's own size.
                        Modifier
                    } else {
                        // Example: 800dp of available height caps the sheet at 800 × 0.97 = 776dp,
                        // and the width fills the sheet.
                        Modifier
                            .fillMaxWidth()
                            .heightIn(
                                max = maxHeight * maxHeightFraction,
                            )
                    }

                // The background is chained after the sizing modifier, so it covers the same area
                // the sizing allows in both branches.
                Column(
                    modifier = modifier.background(AppTheme.colors.base.surface),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    sheetContent()
                }
            }
        },
        sheetState = state,
        sheetShape = shape,
        content = content,
    )
}
