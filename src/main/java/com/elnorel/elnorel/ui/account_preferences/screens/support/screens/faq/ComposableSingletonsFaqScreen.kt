/*
 * Holds two composable lambdas for the FAQ screen as top-level values.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.faq

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.elnorel.elnorel.R

import app.faq.FaqState

import theme.AppTheme

/**
 * Shows FaqScreen with a default FaqState and no view model behind it.
 */
internal val `lambda-2`: @Composable () -> Unit = {
  FaqScreen(state = FaqState())
}

/**
 * Row content that shows the resident resources string as medium-weight body1 text in the
 * onSurface color.
 */
internal val `lambda-1`: @Composable RowScope.() -> Unit = {
  Text(text = stringResource(R.string.support_elnorel_resident_resources), style = AppTheme.typography.body1, fontWeight = FontWeight.Medium, color = AppTheme.colors.onSurface)
}
