package app.theme

import androidx.compose.ui.graphics.Color

/*
 * The colour groups that the account screens read from ButterflyColors (colors.base, brand,
 * status, main, input, content, banner; getColors().surfaceColors(), accentColors()). Each is
 * a view of the values that the theme already holds: the account tab's palette for the account
 * screens' own roles, the theme's brand, status and disabled colours for the rest.
 */

/** colors.base: the account details screen's page, sections, texts and edit buttons. */
data class BaseColors(
    val background: Color,
    val surface: Color,
    val primary: Color,
    val secondary: Color,
    val buttonBackground: Color,
    val buttonContent: Color,
)

/** colors.brand: headings and the brand-coloured actions. */
data class BrandColors(
    val heading: Color,
    val action: Color,
)

/** colors.status: the status colours. */
data class StatusColors(
    val error: Color,
    val success: Color,
    val warning: Color,
)

/** colors.main: a sheet's background, its text, and the accent of its main button. */
data class MainColors(
    val background: Color,
    val text: Color,
    val accent: Color,
    val onAccent: Color,
)

/** colors.input: a text field's text, label, cursor and divider, and a disabled field's pair. */
data class InputColors(
    val text: Color,
    val label: Color,
    val cursor: Color,
    val divider: Color,
    val disabledBackground: Color,
    val disabledContent: Color,
)

/** colors.content: the account tab's rows, section titles, header and sign-out text. */
data class ContentColors(
    val primary: Color,
    val secondary: Color,
    val error: Color,
    val sectionTitle: Color,
    val headerBackground: Color,
    val onHeader: Color,
)

/** colors.banner: a notification banner's container and icon. */
data class BannerColors(
    val container: Color,
    val icon: Color,
)

/** getColors().surfaceColors(): a sheet's background, its text and its main button. */
class SurfaceColors(
    private val background: Color,
    private val onBackground: Color,
    private val primaryButton: Color,
    private val onPrimaryButton: Color,
) {
    fun background(): Color = background
    fun onBackground(): Color = onBackground
    fun primaryButton(): Color = primaryButton
    fun onPrimaryButton(): Color = onPrimaryButton
}

/** getColors().accentColors(): icons, a met requirement, and a disabled control's pair. */
class AccentColors(
    private val icon: Color,
    private val success: Color,
    private val disabled: Color,
    private val onDisabled: Color,
) {
    fun icon(): Color = icon
    fun success(): Color = success
    fun disabled(): Color = disabled
    fun onDisabled(): Color = onDisabled
}
