/*
 * Draws a horizontal rule using the app theme's divider thickness and colour, and passes the
 * caller's modifier straight through.
 */
package com.elnorel.elnorel.ui.compose.components

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppTheme

@Composable
fun HorizontalDivider(
    modifier: Modifier = Modifier
) {
    Divider(
        modifier = modifier,
        thickness = AppTheme.dimens.divider.thickness,
        color = AppTheme.colors.divider,
        startIndent = 0.dp
    )
}
