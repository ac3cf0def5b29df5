package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Colors of the app theme: single colors plus per-domain color groups.
 */
data class ButterflyColors(
    // Brand accents
    val primary: Color,
    val primaryMuted: Color,
    val onPrimary: Color,
    val secondary: Color,
    val onSecondary: Color,
    // Surfaces
    val surface: Color,
    val surfaceDim: Color,
    val surfaceBright: Color,
    val onSurface: Color,
    val onSurfaceVariant: Color,
    val outline: Color,
    // Status
    val error: Color,
    val onError: Color,
    val success: Color,
    val onSuccess: Color,
    val warning: Color,
    val onWarning: Color,
    // Disabled
    val disabled: Color,
    val onDisabled: Color,
    // Extended accent palette
    val accentOrange: Color,
    val accentBlue: Color,
    val accentGreen: Color,
    val accentPink: Color,
    val accentPurple: Color,
    // Gradient
    val gradient: GradientColors,
    // Layer State
    val layerStatePressed: Color,
    // Per-domain sub-themes
    val background: BackgroundColors,
    val bluetooth: BluetoothColors,
    val button: ButtonColors2,
    val checkbox: CheckBoxColors,
    val core: CoreColors,
    val divider: Color,
    val icon: IconColors,
    val secondaryButton: SecondaryButtonColors,
    val swipeBar: SwipeBarColors,
    val text: TextColors,
    val textInput: TextInputColors,
    val default: DefaultColors,
    val incomingCall: IncomingCallColors,
    val intercomActivity: IntercomActivityColors,
    val support: SupportColors,
    val accountTab: AccountColors,
) {
    // The text colours as most screens name them.
    val textPrimary: Color get() = text.primary
    val textSecondary: Color get() = text.secondary
    val textAccent: Color get() = primary

    // The thermostat's colours: neutral (auto mode, offline), cool and heat.
    val neutral: Color get() = icon.secondary
    val cool: Color get() = accentBlue
    val heat: Color get() = accentOrange

    // The groups that the account screens read (ScreenColorGroups.kt), from the values above.
    val base: BaseColors
        get() = BaseColors(accountTab.screenBackground, background.primary, accountTab.text, accountTab.copyText, accountTab.editButtonBackground, accountTab.editButtonText)
    val brand: BrandColors get() = BrandColors(heading = accountTab.title, action = primary)
    val status: StatusColors get() = StatusColors(error = error, success = success, warning = warning)
    val main: MainColors get() = MainColors(accountTab.bottomSheetBackground, accountTab.bottomSheetBodyText, primary, onPrimary)
    val input: InputColors
        get() = InputColors(accountTab.inputText, accountTab.labelColor, textInput.cursor, divider, disabled, onDisabled)
    val content: ContentColors
        get() = ContentColors(text.primary, text.secondary, error, accountTab.labelColor, accountTab.modalTopBar, accountTab.title)
    val banner: BannerColors get() = BannerColors(container = background.alert, icon = icon.primary)

    fun backgrounds(): BackgroundColors = background
    fun background(): BackgroundColors = background
    fun text(): TextColors = text
    fun base(): BaseColors = base
    fun surface(): SurfaceColors = surfaceColors()
    val sheetBackground: ColorToken get() = ColorToken(background.bottomSheet)
    fun texts(): TextColors = text
    fun contents(): TextColors = text
    fun textColors(): TextColors = text
    fun surfaceColors(): SurfaceColors = SurfaceColors(this)
    fun accentColors(): AccentColors = AccentColors(icon.secondary, success, disabled, onDisabled)
}
