/*
 * Wraps content in the app theme. It picks the color palette from the night mode, picks typography
 * and dimensions from the screen height, and provides all of them as composition locals. It then
 * nests MaterialTheme inside those locals.
 */
package com.elnorel.elnorel.ui.compose.theme

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalConfiguration

@Composable
fun ButterflyTheme(
    darkTheme: Boolean = shouldUseDarkTheme(),
    content: @Composable () -> Unit
) {
    val butterflyColors = if (darkTheme) DarkColors else LightColors
    // Worked example: a screenHeightDp of 640 selects compactTypography and CompactDimensions,
    // while exactly 720 selects the regular ones. Rotation changes screenHeightDp, so the choice
    // can flip with orientation.
    val isCompactScreen = LocalConfiguration.current.screenHeightDp < 720
    CompositionLocalProvider(
        LocalTypography provides if (isCompactScreen) compactTypography else typography,
        LocalButterflyShape provides DefaultShapes,
        LocalButterflyColors provides butterflyColors,
        LocalButterflyDimensions provides if (isCompactScreen) CompactDimensions else RegularDimensions,
    ) {
        // MaterialTheme gets no arguments, so Material's own colors, typography and shapes are not
        // filled from the Butterfly values here.
        MaterialTheme(
            content = content
        )
    }
}

@Composable
private fun shouldUseDarkTheme(): Boolean {
    // An app-level night mode of NO or YES overrides the device. Any other mode, such as
    // follow-system, falls back to the system dark setting.
    return when (AppCompatDelegate.getDefaultNightMode()) {
        AppCompatDelegate.MODE_NIGHT_NO -> false
        AppCompatDelegate.MODE_NIGHT_YES -> true
        else -> isSystemInDarkTheme()
    }
}
