/*
 * Draws a circular radio button from Compose primitives. AppRadioButton wraps an IconToggleButton
 * sized to size, and the private RadioButtonContent paints a 2 dp ring in the checked or unchecked
 * colour, with a filled inner dot when checked. No state is held here: the caller passes checked
 * and updates it from onCheckedChange.
 */
package app.ui.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconToggleButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.AppThemeAccessor

/**
 * The default colours are read from AppThemeAccessor.instance on each call that leaves them out.
 */
@Composable
fun AppRadioButton(
    modifier: Modifier = Modifier,
    checked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit = {},
    size: Dp = 24.dp,
    checkedColor: Color = AppThemeAccessor.instance.colors.primary,
    uncheckedColor: Color = AppThemeAccessor.instance.colors.disabled
) {
    IconToggleButton(
        checked = checked,
        // A radio button can only be selected, never cleared, by a tap
        onCheckedChange = { onCheckedChange(true) },
        modifier = modifier.size(size),
        content = {
            RadioButtonContent(
                size = size,
                checked = checked,
                checkedColor = checkedColor,
                uncheckedColor = uncheckedColor
            )
        }
    )
}

@Composable
private fun RadioButtonContent(
    size: Dp,
    checked: Boolean,
    checkedColor: Color,
    uncheckedColor: Color
) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape = CircleShape)
            .border(
                width = 2.dp,
                color = if (checked) checkedColor else uncheckedColor,
                shape = CircleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        // When unchecked, only the ring in uncheckedColor is drawn.
        if (checked) {
            Box(
                modifier = Modifier
                    .size(size / 1.6f)
                    .clip(shape = CircleShape)
                    .background(color = checkedColor)
            )
        }
    }
}
