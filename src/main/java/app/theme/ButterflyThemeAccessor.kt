package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.currentComposer

/**
 * The current theme's values for composables: the colors, dimensions, shapes and typography that
 * the nearest AppTheme above provides (read through AppTheme's getters).
 */
object ButterflyThemeAccessor {

    @JvmField
    val instance: ButterflyThemeAccessor = this

    @get:JvmName("colorsValue")
    val colors: ButterflyColors
        @Composable @ReadOnlyComposable get() = AppTheme.instance.getColors(currentComposer, 0)

    val dimens: ButterflyDimensions
        @Composable @ReadOnlyComposable get() = AppTheme.instance.getDimens(currentComposer, 0)

    val shapes: ButterflyShape
        @Composable @ReadOnlyComposable get() = AppTheme.instance.getShapes(currentComposer, 0)

    @get:JvmName("typographyValue")
    val typography: Typography
        @Composable @ReadOnlyComposable get() = AppTheme.instance.getTypography(currentComposer, 0)

    // The same values as calls, as the account sheets read them.
    @Composable @ReadOnlyComposable fun getColors(): ButterflyColors = colors

    @Composable @ReadOnlyComposable fun getTypography(): Typography = typography
}

typealias ThemeAccessor = ButterflyThemeAccessor

typealias AppThemeAccessor = ButterflyThemeAccessor
