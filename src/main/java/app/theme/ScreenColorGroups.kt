package app.theme

import androidx.compose.ui.graphics.Color

/*
 * The colour groups that the account screens read from ButterflyColors (colors.base, brand,
 * status, main, input, content, banner; getColors().surfaceColors(), accentColors()). Each is
 * a view of the values that the theme already holds: the account tab's palette for the account
 * screens' own roles, the theme's page, brand, status and disabled colours for the rest.
 */

/** colors.base: the account details screen's page, sections, texts and edit buttons. */
data class BaseColors(
    val background: Color,
    val surface: Color,
    val primary: Color,
    val secondary: Color,
    val buttonBackground: Color,
    val buttonContent: Color,
) {
    fun background(): Color = background
    fun text(): Color = primary
}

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
) {
    val textPrimary: Color get() = primary
    val textSecondary: Color get() = secondary
}

/** colors.banner: a notification banner's container and icon. */
data class BannerColors(
    val container: Color,
    val icon: Color,
)

/**
 * getColors().surfaceColors(), colors.surface(): a sheet's background, its text and its main
 * button, and the account sheets' warning panel.
 */
class SurfaceColors(private val colors: ButterflyColors) {
    fun background(): Color = colors.accountTab.bottomSheetBackground
    fun onBackground(): Color = colors.accountTab.bottomSheetBodyText
    fun primaryButton(): Color = colors.primary
    fun onPrimaryButton(): Color = colors.onPrimary
    fun sheet(): Color = colors.accountTab.bottomSheetBackground
    fun warningContainer(): Color = colors.accountTab.warningBodyBackground
    fun warningHeader(): Color = colors.accountTab.warningHeaderBackground
    fun onWarning(): Color = colors.accountTab.text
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

/** colors.sheetBackground: one colour of the theme, read as its value. */
data class ColorToken(val value: Color)
