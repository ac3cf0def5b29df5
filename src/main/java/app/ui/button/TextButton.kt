/*
 * Shows a text label that runs onClick when tapped, in the theme's button1 style, with no
 * container or border.
 */
package app.ui.button

import androidx.compose.foundation.clickable
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import app.theme.ButterflyThemeAccessor as AppTheme

@Composable
fun BmxTextButton(
    text: String,
    modifier: Modifier = Modifier,
    emphasized: Boolean = true,
    onClick: () -> Unit,
) {
    // When emphasized is true, which is the default, the label uses the primary text color;
    // otherwise it uses the secondary one.
    Text(
        modifier = modifier.clickable(onClick = { onClick() }),
        text = text,
        style = AppTheme.typography.button1,
        color = if (emphasized) {
            AppTheme.colors.text.primary
        } else {
            AppTheme.colors.text.secondary
        },
    )
}
