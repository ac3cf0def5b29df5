/*
 * Renders the appearance settings screen: a header with a back action, a section title, and three
 * radio rows for system default, light and dark. Which row shows as selected comes only from the
 * Channel state's isSystemDefault, isLight and isDark checks. Picking a row does not change that
 * state here; it passes the matching AppCompatDelegate night-mode constant to onColorModeSelected,
 * so the caller must update the Channel for the selection to move. Back navigation goes to
 * onBackClick, and both callbacks default to doing nothing.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.appearance

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.components.header.BackAction
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsActionHeader
import com.elnorel.elnorel.ui.compose.components.radio.BmxRadioItem

import colormode.Channel

import theme.AppTheme

@Composable
fun AppearanceScreen(state: Channel, modifier: Modifier = Modifier, onBackClick: () -> Unit = {}, onColorModeSelected: (Int) -> Unit = {}) {
    // The caller's modifier comes first, so fillMaxSize and the theme background are applied after
    // anything the caller set.
    Column(modifier = modifier
        .fillMaxSize()
        .background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The back arrow is wired straight to onBackClick; the header holds no navigation logic of
        // its own.
        BmxDetailsActionHeader(
            title = stringResource(R.string.appearance_title),
            titleTextColor = AppTheme.colors.primary,
            startAction = BackAction(onBackClick)
        )
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier.padding(start = 24.dp, top = 32.dp, end = 24.dp),
                text = stringResource(R.string.appearance_app_theme),
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.subtitle,
            )
            // Adds 8dp between the section title and the first radio row, on top of the title's
            // own 32dp top padding.
            Spacer(Modifier.height(8.dp))
            // Each of the three rows sends a different constant: MODE_NIGHT_FOLLOW_SYSTEM here,
            // MODE_NIGHT_NO for light and MODE_NIGHT_YES for dark. Reordering these blocks changes
            // only the order on screen, not the value each row sends.
            BmxRadioItem(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                title = stringResource(R.string.appearance_system_default),
                isSelected = state.isSystemDefault(),
                onRadioSelected = { onColorModeSelected(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) }
            )
            BmxRadioItem(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                title = stringResource(R.string.appearance_light),
                isSelected = state.isLight(),
                onRadioSelected = { onColorModeSelected(AppCompatDelegate.MODE_NIGHT_NO) }
            )
            BmxRadioItem(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                title = stringResource(R.string.appearance_dark),
                isSelected = state.isDark(),
                onRadioSelected = { onColorModeSelected(AppCompatDelegate.MODE_NIGHT_YES) }
            )
        }
    }
}
