/*
 * Draws a circular radio button on a Material IconToggleButton: a ring in the selected or
 * unselected color, plus a filled inner dot while selected. Its look follows only the caller's
 * selected flag, which the caller must change after onSelected fires.
 */
package com.elnorel.elnorel.ui.compose.components.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconToggleButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import u7.AppTheme

@Composable
fun BmxRadioButton(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onSelected: (Boolean) -> Unit = {},
    size: Dp = 24.dp,
    selectedColor: Color = AppTheme.current.colors.selected,
    unselectedColor: Color = AppTheme.current.colors.unselected
) {
    // The toggle's new value is dropped and true is always passed, so tapping a selected button
    // reports selection again rather than clearing it; remember keyed on onSelected reuses one
    // wrapper until the callback changes.
    IconToggleButton(
        checked = selected,
        onCheckedChange = remember(onSelected) { { value: Boolean -> onSelected(true) } },
        modifier = modifier.size(size),
        content = {
            Box(
                modifier = Modifier
                    .size(size)
                    .clip(CircleShape)
                    .border(
                        width = BUTTON_BORDER_WIDTH,
                        color = if (selected) selectedColor else unselectedColor,
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The dot is size divided by 1.6, so the default 24 dp gives 15 dp.
                if (selected)
                    Box(
                        modifier = Modifier
                            .size(size / 1.6f)
                            .clip(CircleShape)
                            .background(selectedColor)
                    )
            }
        }
    )
}

private val BUTTON_BORDER_WIDTH = 2.dp
