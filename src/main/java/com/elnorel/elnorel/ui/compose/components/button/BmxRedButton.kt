/*
 * Draws a button in the theme's primary colours, with its own pair of colours for the disabled
 * state, and passes every other setting on to BmxButton.
 */
package com.elnorel.elnorel.ui.compose.components.button

import androidx.annotation.DrawableRes
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppTheme

@Composable
fun BmxRedButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    @DrawableRes iconRes: Int? = null,
    onClick: () -> Unit,
) {
    // While enabled is true the primary and onPrimary colours apply; while it is false the
    // disabled and onDisabled pair applies instead.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = AppTheme.colors.palette.primary,
        contentColor = AppTheme.colors.palette.onPrimary,
        disabledBackgroundColor = AppTheme.colors.palette.disabled,
        disabledContentColor = AppTheme.colors.palette.onDisabled,
    )

    // iconRes is passed on as imageRes and keeps its default of null.
    BmxButton(
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = colors,
        imageRes = iconRes,
    )
}
