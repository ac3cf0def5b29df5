/*
 * Shows the preferences screen as one placeholder text filling the available space, rendered
 * inside AppTheme so it takes the app's styling.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.preferences

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.elnorel.elnorel.ui.compose.theme.AppTheme

@Composable
internal fun HelloWorldContent() {
    // TextAlign.Center centers the text only horizontally, so the text still sits at the top of
    // the full-screen area.
    Text(
        text = "Hello PreferencesScreen",
        modifier = Modifier.fillMaxSize(),
        textAlign = TextAlign.Center
    )
}

@Composable
internal fun PreferencesScreen() = AppTheme(
    content = { HelloWorldContent() }
)
