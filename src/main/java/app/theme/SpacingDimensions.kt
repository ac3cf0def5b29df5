package app.theme

import androidx.compose.ui.unit.Dp

/**
 * Spacing steps, smallest first, then the fixed sizes of the common layout pieces.
 */
data class SpacingDimensions(
    val xxs: Dp,
    val extraSmall: Dp,
    val small: Dp,
    val regular: Dp,
    val medium: Dp,
    val large: Dp,
    val extraLarge: Dp,
    val screenPadding: Dp,
    val sectionSpacing: Dp,
    val cardPadding: Dp,
    val buttonHeight: Dp,
    val iconSize: Dp,
    val avatarSize: Dp,
    val topBarHeight: Dp,
    val bottomNavHeight: Dp,
    val mediaMaxWidth: Dp,
) {
    /** The space left under the last item of a sheet. */
    val bottomGap: Dp get() = screenPadding
    val xlarge: Dp get() = extraLarge
}
