/*
 * Builds two fixed palettes, dark and light, each grouping brand, accent, surface and status
 * colors taken from AppColors getters, and a composition local whose fallback leaves every slot as
 * Color.Unspecified. ButterflyTheme picks DarkColors or LightColors from the night-mode setting
 * and provides it through LocalButterflyColors. Code inside that theme therefore reads whichever
 * palette was chosen, not these values directly. Both palettes must fill all four groups, because
 * each group constructor takes every slot as a named argument.
 */
package com.elnorel.elnorel.ui.compose.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Many slots share one getter here: primary and primaryVariant both use primaryDark, and
 * onPrimary, divider, circles, reject and error all use onPrimaryDark. Changing one getter
 * therefore moves every slot that uses it in this palette, and sometimes slots in LightColors as
 * well.
 */
val DarkColors = ButterflyColors(
    brand = ButterflyBrandColors(
        primary = AppColors.primaryDark(),
        primaryVariant = AppColors.primaryDark(),
        secondary = AppColors.secondaryDark(),
        secondaryVariant = AppColors.secondaryVariantDark(),
        onPrimary = AppColors.onPrimaryDark(),
        onSecondary = AppColors.primaryLight(),
        onPrimarySurface = AppColors.onPrimarySurfaceDark(),
        onAccent = AppColors.onAccentDark(),
        surface = AppColors.surfaceDark()
    ),
    accent = ButterflyAccentColors(
        none = Color.Black,
        red = AppColors.secondaryDark(),
        blue = AppColors.accentBlue(),
        orange = AppColors.accentOrange(),
        yellow = AppColors.primaryDark()
    ),
    surfaces = ButterflySurfaceColors(
        black = AppColors.primaryDark(),
        dark = AppColors.surfaceVariantDark(),
        container = AppColors.primaryDark(),
        icon = AppColors.onAccentDark(),
        divider = AppColors.onPrimaryDark(),
        circles = AppColors.onPrimaryDark(),
        background = AppColors.surfaceDark()
    ),
    status = ButterflyStatusColors(
        reject = AppColors.onPrimaryDark(),
        error = AppColors.onPrimaryDark(),
        link = AppColors.primaryDark(),
        alert = AppColors.secondaryDark(),
        info = AppColors.onPrimarySurfaceDark(),
        success = AppColors.successDark(),
        warning = AppColors.secondaryVariantDark()
    )
)

/**
 * The accent group is the same as in DarkColors, so accents stay the same when the theme switches,
 * while brand, surfaces and status change. Some light slots also reuse dark getters; for example,
 * onPrimary, onSecondary, surface, circles and error all resolve to primaryDark.
 */
val LightColors = ButterflyColors(
    brand = ButterflyBrandColors(
        primary = AppColors.primaryLight(),
        primaryVariant = AppColors.primaryVariantLight(),
        secondary = AppColors.secondaryLight(),
        secondaryVariant = AppColors.successDark(),
        onPrimary = AppColors.primaryDark(),
        onSecondary = AppColors.primaryDark(),
        onPrimarySurface = AppColors.accentBlue(),
        onAccent = AppColors.successDark(),
        surface = AppColors.primaryDark()
    ),
    accent = ButterflyAccentColors(
        none = Color.Black,
        red = AppColors.secondaryDark(),
        blue = AppColors.accentBlue(),
        orange = AppColors.accentOrange(),
        yellow = AppColors.primaryDark()
    ),
    surfaces = ButterflySurfaceColors(
        black = AppColors.primaryLight(),
        dark = AppColors.onPrimaryDark(),
        container = AppColors.containerLight(),
        icon = AppColors.iconLight(),
        divider = AppColors.dividerLight(),
        circles = AppColors.primaryDark(),
        background = AppColors.backgroundLight()
    ),
    status = ButterflyStatusColors(
        reject = AppColors.dividerLight(),
        error = AppColors.primaryDark(),
        link = AppColors.primaryVariantLight(),
        alert = AppColors.alertLight(),
        info = AppColors.accentBlue(),
        success = AppColors.successLight(),
        warning = AppColors.secondaryDark()
    )
)

/**
 * This fallback is used only when no ButterflyTheme provides a palette above the reader, so a
 * composable previewed or run outside the theme gets Color.Unspecified for every slot. Because the
 * local is static, replacing the provided palette recomposes the whole provided subtree rather
 * than only the readers.
 */
val LocalButterflyColors = staticCompositionLocalOf {
    ButterflyColors(
        brand = ButterflyBrandColors(
            primary = Color.Unspecified,
            primaryVariant = Color.Unspecified,
            secondary = Color.Unspecified,
            secondaryVariant = Color.Unspecified,
            onPrimary = Color.Unspecified,
            onSecondary = Color.Unspecified,
            onPrimarySurface = Color.Unspecified,
            onAccent = Color.Unspecified,
            surface = Color.Unspecified
        ),
        accent = ButterflyAccentColors(
            none = Color.Unspecified,
            red = Color.Unspecified,
            blue = Color.Unspecified,
            orange = Color.Unspecified,
            yellow = Color.Unspecified
        ),
        surfaces = ButterflySurfaceColors(
            black = Color.Unspecified,
            dark = Color.Unspecified,
            container = Color.Unspecified,
            icon = Color.Unspecified,
            divider = Color.Unspecified,
            circles = Color.Unspecified,
            background = Color.Unspecified
        ),
        status = ButterflyStatusColors(
            reject = Color.Unspecified,
            error = Color.Unspecified,
            link = Color.Unspecified,
            alert = Color.Unspecified,
            info = Color.Unspecified,
            success = Color.Unspecified,
            warning = Color.Unspecified
        )
    )
}
