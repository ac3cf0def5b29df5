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

    val colors: ButterflyColors
        @Composable @ReadOnlyComposable get() = AppTheme.instance.getColors(currentComposer, 0)

    val dimens: ButterflyDimensions
        @Composable @ReadOnlyComposable get() = AppTheme.instance.getDimens(currentComposer, 0)

    val shapes: ButterflyShape
        @Composable @ReadOnlyComposable get() = AppTheme.instance.getShapes(currentComposer, 0)

    val typography: Typography
        @Composable @ReadOnlyComposable get() = AppTheme.instance.getTypography(currentComposer, 0)
}

typealias ThemeAccessor = ButterflyThemeAccessor

typealias AppThemeAccessor = ButterflyThemeAccessor
