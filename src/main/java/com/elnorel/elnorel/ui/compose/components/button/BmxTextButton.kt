/*
 * Draws text in the theme's button style that works as a button with no background or container.
 */
package com.elnorel.elnorel.ui.compose.components.button

import androidx.compose.foundation.clickable
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppTheme

@Composable
fun BmxTextButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Text(
        text = text,
        modifier = modifier.clickable(enabled = enabled) { onClick() },
        color = if (enabled) AppTheme.colors.palette.accent else AppTheme.colors.palette.onDisabled,
        style = AppTheme.typography.button,
    )
}
