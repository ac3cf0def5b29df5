/*
 * Defines a reusable composable that draws the close "X" icon with a localized content
 * description, tinted with the app theme's primary icon colour.
 */
package com.elnorel.elnorel.ui.help.components

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import app.theme.ButterflyThemeAccessor as AppTheme

internal val closeIconLambda: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_close_x_bmx),
        contentDescription = stringResource(id = R.string.activity_map_intro_close),
        tint = AppTheme.colors.icon.primary
    )
}
