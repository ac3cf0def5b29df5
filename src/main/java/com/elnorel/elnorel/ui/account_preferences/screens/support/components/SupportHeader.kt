/*
 * Renders the support screen's header through BmxDetailsActionHeader, using the theme surface
 * background and always placing a close action on the trailing side.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.elnorel.elnorel.ui.compose.components.header.BackAction
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsActionHeader
import com.elnorel.elnorel.ui.compose.components.header.CloseAction

import theme.AppTheme

@Composable
fun SupportScreenHeader(
    title: String,
    modifier: Modifier = Modifier,
    onCloseClick: () -> Unit = {},
    showBackButton: Boolean = false,
    onBackClick: () -> Unit = {}
) {
    // A back action is built only when showBackButton is true; otherwise null is passed and
    // onBackClick is never used.
    BmxDetailsActionHeader(
        title = title,
        modifier = modifier,
        background = AppTheme.colors.surface,
        navigationAction = if (showBackButton) BackAction(onBackClick) else null,
        trailingAction = CloseAction(onCloseClick)
    )
}
