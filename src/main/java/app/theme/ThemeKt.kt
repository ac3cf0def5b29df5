/*
 * Wraps composable content in the app theme. It picks a color scheme from the night-mode flag,
 * chooses typography and dimensions by screen height, and publishes these with the shapes through
 * composition locals. ThemeContent then gives the same scheme, converted by toMaterialColors, to
 * MaterialTheme. After composition it styles the activity's system bars for the flag. By default,
 * isNightMode reads AppCompatDelegate's app-wide setting and falls back to the system setting.
 */
@file:JvmName("ThemeKt")

package app.theme

import android.app.Activity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import analytics.events.setSystemBarsForTheme

@Composable
fun AppTheme(
    darkTheme: Boolean = isNightMode(),

    content: @Composable () -> Unit
) {
    val colors = if (darkTheme) AppColors.lightColors else AppColors.darkColors
    // Screens shorter than 720dp get the alternative typography and dimensions
    val smallScreen = LocalConfiguration.current.screenHeightDp < 720
    // For example, a screenHeightDp of 640 provides emphasizedTypography and SmallDimensions,
    // while 800 provides typography and LargeDimensions.
    CompositionLocalProvider(
        AppTypography.LocalTypography provides if (smallScreen) AppTypography.emphasizedTypography else AppTypography.typography,
        ShapeDefaults.localShapes provides ShapeDefaults.shapes,
        AppColors.LocalAppColors provides colors,
        ThemeDimensions.LocalDimensions provides if (smallScreen) ThemeDimensions.SmallDimensions else ThemeDimensions.LargeDimensions
    ) {
        // The scheme passed here is the one just provided to LocalAppColors, so Material
        // components and custom color lookups read the same palette.
        ThemeContent(colors, content, darkTheme)
    }
}

@Composable
private fun ThemeContent(colors: ButterflyColors, content: @Composable () -> Unit, isNightMode: Boolean) {
    MaterialTheme(
        colors = colors.toMaterialColors(),
        content = content
    )
    // When the context is not an Activity, the safe cast yields null and the system bars are left
    // untouched.
    val activity = LocalContext.current as? Activity
    // SideEffect runs after each successful composition, so the bars are reapplied whenever the
    // night-mode flag changes.
    SideEffect {
        if (activity != null) {
            activity.setSystemBarsForTheme(isNightMode)
        }
    }
}

@Composable
private fun isNightMode(): Boolean {
    // An explicit app-level mode wins. Any other value, such as follow-system, defers to the
    // device's dark theme setting.
    return when (AppCompatDelegate.getDefaultNightMode()) {
        AppCompatDelegate.MODE_NIGHT_NO -> false
        AppCompatDelegate.MODE_NIGHT_YES -> true
        else -> isSystemInDarkTheme()
    }
}

/**
 * Background and surface both take the scheme's surface pair, so both look the same.
 */
fun ButterflyColors.toMaterialColors(): Colors {
    // isLight comes from surface luminance. A white surface (luminance 1.0) counts as light, and a
    // black one (0.0) counts as dark.
    return Colors(
        primary = this.primary,
        primaryVariant = this.primaryMuted,
        secondary = this.secondary,
        secondaryVariant = this.secondary,
        background = this.surface,
        surface = this.surface,
        error = this.error,
        onPrimary = this.onPrimary,
        onSecondary = this.onSecondary,
        onBackground = this.onSurface,
        onSurface = this.onSurface,
        onError = this.onError,
        isLight = this.surface.luminance() > .5f
    )
}
