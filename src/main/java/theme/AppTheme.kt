/*
 * Maps the colour, text-style, shape and size names that screens use onto the Material colours and
 * typography and the app's own dimension and shape composition locals. Each top-level accessor on
 * AppTheme reads the composition locals where it is called and wraps them in a small holder
 * (TColors, TTypography, TShapes, TDimens, TCurrent, TSpacing or TTokens). Nested properties on
 * those holders build further holders from the same captured values, and leaf getters return a
 * Color, TextStyle, Shape or Dp. Nothing is cached: every property access allocates a fresh
 * holder, so a value reflects whatever theme is provided at the point of reading. The accessors
 * are composable and must be read from composable code; outside AppTheme's content they return
 * whatever the nearest providers, or the locals' defaults, supply.
 */
package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.ButterflyDimensions
import app.theme.ButterflyShape
import app.theme.ShapeDefaults
import app.theme.SpacingDimensions
import app.theme.ThemeDimensions
import app.theme.swatch90

/**
 * The app's Compose theme as its screens reach it: `AppTheme { ... }` runs [app.theme.AppTheme]
 * (its colours, typography, shapes and dimensions, dark when AppCompat's night mode says so, else
 * as the system), and the accessors below give each colour, text style, size and shape that a
 * screen names, under the names that the screens use: sizes and shapes from that theme's
 * dimensions and shapes, colours and text styles from the Material colours and typography in
 * force. A colour follows its role: text and icons take onSurface, secondary text 60 %, disabled
 * 38 %, dividers 12 %, accents primary, errors error.
 */
object AppTheme {
    /**
     * Lets callers invoke the object itself as a composable. Only content is passed on, so
     * darkTheme takes whatever default app.theme.AppTheme declares for it.
     */
    @Composable
    operator fun invoke(content: @Composable () -> Unit) = app.theme.AppTheme(content = content)

    /**
     * Passes the caller's darkTheme on explicitly instead of leaving it to app.theme.AppTheme's
     * default, so a screen or preview can fix the light or dark variant.
     */
    @Composable
    operator fun invoke(darkTheme: Boolean, content: @Composable () -> Unit) = app.theme.AppTheme(darkTheme, content)

    /**
     * The JVM name is changed because the property's default getter name, getTypography, would
     * clash with the getTypography() function declared below, and Kotlin rejects two members with
     * the same JVM signature. The getter only reads composition locals through MaterialTheme and
     * stores nothing in the composition, which is what ReadOnlyComposable requires.
     */
    @get:JvmName("typographyValue") val typography: TTypography
        @Composable @ReadOnlyComposable get() = TTypography(MaterialTheme.colors, MaterialTheme.typography)

    /**
     * Returns the property, so AppTheme.typography, getTypography() and typography() give equal
     * results and Kotlin callers may use any spelling.
     */
    @Composable @ReadOnlyComposable fun getTypography(): TTypography = typography

    @Composable @ReadOnlyComposable fun typography(): TTypography = typography

    /**
     * Renamed on the JVM for the same reason as typography: the default getter getColors would
     * clash with getColors() below. The holder receives the typography as well as the colours so
     * that it can hand both to each nested colour group.
     */
    @get:JvmName("colorsValue") val colors: TColors
        @Composable @ReadOnlyComposable get() = TColors(MaterialTheme.colors, MaterialTheme.typography)

    @Composable @ReadOnlyComposable fun colors(): TColors = colors

    @Composable @ReadOnlyComposable fun getColors(): TColors = colors

    /**
     * Unlike colours and typography, shapes do not come from MaterialTheme. They come from the
     * ButterflyShape provided through ShapeDefaults.localShapes at this point in the tree.
     */
    @get:JvmName("shapesValue") val shapes: TShapes
        @Composable @ReadOnlyComposable get() = TShapes(ShapeDefaults.localShapes.current)

    @Composable @ReadOnlyComposable fun getShapes(): TShapes = shapes

    @Composable @ReadOnlyComposable fun shapes(): TShapes = shapes

    /**
     * The JvmName avoids a clash between the default getter getDimens and getDimens() below. The
     * wrapped ButterflyDimensions is the value of ThemeDimensions.LocalDimensions nearest this
     * point in the tree.
     */
    @get:JvmName("dimensValue") val dimens: TDimens
        @Composable @ReadOnlyComposable get() = TDimens(ThemeDimensions.LocalDimensions.current)

    /**
     * The function dimensions() and the property dimensions can share a name. The property's JVM
     * getter is getDimensions, which no function here uses, so that property needs no JvmName.
     */
    @Composable @ReadOnlyComposable fun dimensions(): TDimens = dimens

    @Composable @ReadOnlyComposable fun getDimens(): TDimens = dimens

    val dimensions: TDimens
        @Composable @ReadOnlyComposable get() = dimens

    /**
     * A third grouping over the same Material colours and typography, for screens that address
     * colours as current.colors, current.resources and current.borders.
     */
    val current: TCurrent
        @Composable @ReadOnlyComposable get() = TCurrent(MaterialTheme.colors, MaterialTheme.typography)

    /**
     * Wraps only the spacing part of the dimensions local. That is the same SpacingDimensions that
     * dimens.spacing wraps, so spacing.sizes.medium and dimens.spacing.medium give the same Dp.
     */
    val spacing: TSpacing
        @Composable @ReadOnlyComposable get() = TSpacing(ThemeDimensions.LocalDimensions.current.spacing)

    /**
     * Also built from the spacing of ThemeDimensions.LocalDimensions, so tokens.spacing.medium
     * equals dimens.spacing.medium wherever both are read.
     */
    val tokens: TTokens
        @Composable @ReadOnlyComposable get() = TTokens(ThemeDimensions.LocalDimensions.current.spacing)

    /**
     * Maps each text-style name used by screens onto one Material typography slot, and returns
     * that slot's TextStyle unchanged. Many names share a slot. For example, input, body, body1,
     * bodyMedium, bodyLarge, bodyStyle, bodyHighlight and textDefault all return t.body1, so
     * restyling body1 in the theme changes all of them at once. The constructor is internal, so
     * only code in this module, such as AppTheme.typography, creates instances.
     */
    class TTypography internal constructor(private val c: Colors, private val t: Typography) {
        val input: TextStyle get() = t.body1
        val fieldLabel: TextStyle get() = t.caption
        val buttonLabel: TextStyle get() = t.button
        val button: TextStyle get() = t.button
        // A property and a function may share the name button because Kotlin keeps them in
        // separate namespaces and they compile to getButton() and button(). Both return t.button,
        // as does buttonLabel.
        fun button(): TextStyle = button
        val title: TextStyle get() = t.h6
        fun title(): TextStyle = title
        val body: TextStyle get() = t.body1
        fun body(): TextStyle = body
        val body1: TextStyle get() = t.body1
        val titleLarge: TextStyle get() = t.h6
        fun titleLarge(): TextStyle = titleLarge
        val bodyMedium: TextStyle get() = t.body1
        val subtitle1: TextStyle get() = t.subtitle1
        val caption: TextStyle get() = t.caption
        fun caption(): TextStyle = caption
        // heading, headline and subheading all resolve to h5. title, titleLarge, titleStyle and h6
        // resolve to h6. titleMedium, subtitle, subtitle1, sectionTitle and callout resolve to
        // subtitle1.
        val heading: TextStyle get() = t.h5
        fun heading(): TextStyle = heading
        val subtitle: TextStyle get() = t.subtitle1
        fun subtitle(): TextStyle = subtitle
        val bodyStyle: TextStyle get() = t.body1
        fun bodyStyle(): TextStyle = bodyStyle
        // bodySmall, body2, note and dialogMessageStyle form the body2 group. fieldLabel, caption,
        // label, swipeLabel, labelMedium and labelLarge form the caption group.
        val bodySmall: TextStyle get() = t.body2
        val headline: TextStyle get() = t.h5
        fun headline(): TextStyle = headline
        val bodyLarge: TextStyle get() = t.body1
        val body2: TextStyle get() = t.body2
        val label: TextStyle get() = t.caption
        val titleMedium: TextStyle get() = t.subtitle1
        val titleStyle: TextStyle get() = t.h6
        val dialogMessageStyle: TextStyle get() = t.body2
        val note: TextStyle get() = t.body2
        val bodyBold: TextStyle get() = t.body1
        val labelBold: TextStyle get() = t.subtitle1
        val swipeLabel: TextStyle get() = t.caption
        fun swipeLabel(): TextStyle = swipeLabel
        val sectionTitle: TextStyle get() = t.subtitle1
        val bodyHighlight: TextStyle get() = t.body1
        val bodyStrong: TextStyle get() = t.subtitle1
        val labelMedium: TextStyle get() = t.caption
        val labelLarge: TextStyle get() = t.caption
        val messageStyle: TextStyle get() = t.subtitle1
        val h6: TextStyle get() = t.h6
        val callout: TextStyle get() = t.subtitle1
        val subheading: TextStyle get() = t.h5
        val textDefault: TextStyle get() = t.body1
        fun textDefault(): TextStyle = textDefault
    }

    /**
     * copy(alpha = ...) replaces the alpha of onSurface rather than scaling it. With an opaque
     * onSurface, label comes out at alpha 0.6 and the three divider colours at 0.12. The same
     * result follows even if the theme's onSurface were already translucent.
     */
    class TColorsTextField internal constructor(private val c: Colors, private val t: Typography) {
        val text: Color get() = c.onSurface
        val label: Color get() = c.onSurface.copy(alpha = 0.6f)
        val focusedDivider: Color get() = c.onSurface.copy(alpha = 0.12f)
        val unfocusedDivider: Color get() = c.onSurface.copy(alpha = 0.12f)
        val primary: Color get() = c.onSurface
        val divider: Color get() = c.onSurface.copy(alpha = 0.12f)
    }

    /**
     * active follows c.primary while inactive is onSurface at alpha 0.38, so switching between
     * them changes both hue and opacity. error and alert both read c.error at full strength.
     */
    class TColorsIcon internal constructor(private val c: Colors, private val t: Typography) {
        val primary: Color get() = c.onSurface
        val tint: Color get() = c.onSurface
        fun tint(): Color = tint
        val active: Color get() = c.primary
        val inactive: Color get() = c.onSurface.copy(alpha = 0.38f)
        val error: Color get() = c.error
        val critical: Color get() = c.onSurface
        val close: Color get() = c.onSurface
        fun primary(): Color = primary
        /**
         * A fixed ARGB literal that is not read from c, so it stays the same in light and dark
         * themes. The same literal is repeated in TColorsBackgrounds, TColorsIcons, TColorsPalette
         * and TColorsBackground, so changing the warning colour means changing every copy.
         */
        val warning: Color get() = Color(0xFFF5A623)
        fun warning(): Color = warning
        val alert: Color get() = c.error
        fun alert(): Color = alert
    }

    /**
     * Reached as colors.header.color. It is primary, unlike TColors.headerBackground, which reads
     * onSurface.
     */
    class TColorsHeader internal constructor(private val c: Colors, private val t: Typography) {
        val color: Color get() = c.primary
    }

    class TColorsTextButton internal constructor(private val c: Colors, private val t: Typography) {
        val content: Color get() = c.onSurface
        fun content(): Color = content
    }

    /**
     * Draws on two Material roles. sheet and header read c.surface, while background, page, screen
     * and buttonBackground read c.background, so these only look alike when the theme gives
     * surface and background the same colour. secondaryText, onSurfaceVariant, content and
     * onSurfaceMuted are four names for onSurface at alpha 0.6.
     */
    class TColorsSurface internal constructor(private val c: Colors, private val t: Typography) {
        val sheet: Color get() = c.surface
        fun sheet(): Color = sheet
        val background: Color get() = c.background
        fun background(): Color = background
        val secondaryText: Color get() = c.onSurface.copy(alpha = 0.6f)
        val onBackground: Color get() = c.onSurface
        fun onBackground(): Color = onBackground
        val onSurface: Color get() = c.onSurface
        fun onSurface(): Color = onSurface
        val onSurfaceVariant: Color get() = c.onSurface.copy(alpha = 0.6f)
        fun onSurfaceVariant(): Color = onSurfaceVariant
        val content: Color get() = c.onSurface.copy(alpha = 0.6f)
        val onSurfaceMuted: Color get() = c.onSurface.copy(alpha = 0.6f)
        fun onSurfaceMuted(): Color = onSurfaceMuted
        val error: Color get() = c.error
        fun error(): Color = error
        val page: Color get() = c.background
        val screen: Color get() = c.background
        val header: Color get() = c.surface
        val primaryText: Color get() = c.onSurface
        val buttonBackground: Color get() = c.background
        val buttonContent: Color get() = c.onSurface
    }

    /**
     * Three opacity levels of onSurface set the text hierarchy. primary, primaryText, title and
     * body are at full alpha. secondary and sectionTitle are at 0.6, and tertiary is at 0.38.
     * divider reuses the 0.12 level.
     */
    class TColorsText internal constructor(private val c: Colors, private val t: Typography) {
        val primary: Color get() = c.onSurface
        fun primary(): Color = primary
        val error: Color get() = c.error
        fun error(): Color = error
        val primaryText: Color get() = c.onSurface
        val secondary: Color get() = c.onSurface.copy(alpha = 0.6f)
        fun secondary(): Color = secondary
        val divider: Color get() = c.onSurface.copy(alpha = 0.12f)
        val title: Color get() = c.onSurface
        val sectionTitle: Color get() = c.onSurface.copy(alpha = 0.6f)
        val tertiary: Color get() = c.onSurface.copy(alpha = 0.38f)
        val body: Color get() = c.onSurface
        fun body(): Color = body
    }

    /**
     * Holds a single colour under value, so screens read colors.title.value. TColorsBody below has
     * the same shape.
     */
    class TColorsTitle internal constructor(private val c: Colors, private val t: Typography) {
        val value: Color get() = c.onSurface
    }

    class TColorsBody internal constructor(private val c: Colors, private val t: Typography) {
        val value: Color get() = c.onSurface
    }

    /**
     * screen() exists only as a function, with no matching property, so callers must write
     * backgrounds.screen(). error here is c.error at full strength, whereas
     * TColorsBackground.alert replaces its alpha with 0.12.
     */
    class TColorsBackgrounds internal constructor(private val c: Colors, private val t: Typography) {
        val surface: Color get() = c.surface
        fun surface(): Color = surface
        val warning: Color get() = Color(0xFFF5A623)
        fun warning(): Color = warning
        val error: Color get() = c.error
        fun error(): Color = error
        fun screen(): Color = c.background
    }

    /**
     * Gives the same pair as TColorsIcon.active and inactive, so status indicators and icons
     * change together when primary or onSurface changes in the theme.
     */
    class TColorsStatus internal constructor(private val c: Colors, private val t: Typography) {
        val active: Color get() = c.primary
        fun active(): Color = active
        val inactive: Color get() = c.onSurface.copy(alpha = 0.38f)
        fun inactive(): Color = inactive
    }

    /**
     * A different class from TColorsIcon: this one is reached as colors.icons and TColorsIcon as
     * colors.icon. It offers neutral, warning and error, each available as a property and as a
     * function.
     */
    class TColorsIcons internal constructor(private val c: Colors, private val t: Typography) {
        val neutral: Color get() = c.onSurface
        fun neutral(): Color = neutral
        val warning: Color get() = Color(0xFFF5A623)
        fun warning(): Color = warning
        val error: Color get() = c.error
        fun error(): Color = error
    }

    /**
     * Several entries are aliases. secondaryText and textSecondary return one value, and text,
     * textPrimary and onSurface return another, so either spelling in a screen resolves
     * identically. placeholder uses the 0.38 level, the same as disabled content elsewhere.
     */
    class TColorsBase internal constructor(private val c: Colors, private val t: Typography) {
        val surface: Color get() = c.surface
        val onSurface: Color get() = c.onSurface
        val background: Color get() = c.background
        fun background(): Color = background
        val secondaryText: Color get() = c.onSurface.copy(alpha = 0.6f)
        val textSecondary: Color get() = c.onSurface.copy(alpha = 0.6f)
        val buttonBackground: Color get() = c.background
        val buttonContent: Color get() = c.onSurface
        val text: Color get() = c.onSurface
        fun text(): Color = text
        val placeholder: Color get() = c.onSurface.copy(alpha = 0.38f)
        val divider: Color get() = c.onSurface.copy(alpha = 0.12f)
        val textPrimary: Color get() = c.onSurface
    }

    /**
     * The widest colour group, covering most roles under several names each. Every getter is
     * recomputed from c on each read. The exceptions are the fixed warning literals and
     * warningText, which do not follow the Material colours in force.
     */
    class TColorsPalette internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
        fun background(): Color = background
        val textPrimary: Color get() = c.onSurface
        fun textPrimary(): Color = textPrimary
        val textSecondary: Color get() = c.onSurface.copy(alpha = 0.6f)
        fun textSecondary(): Color = textSecondary
        val highlight: Color get() = c.primary
        val accent: Color get() = c.primary
        val onDisabled: Color get() = c.onSurface.copy(alpha = 0.38f)
        val primary: Color get() = c.primary
        val onPrimary: Color get() = c.onPrimary
        val disabled: Color get() = c.onSurface.copy(alpha = 0.38f)
        val label: Color get() = c.onSurface.copy(alpha = 0.6f)
        val error: Color get() = c.error
        val focusedDivider: Color get() = c.onSurface.copy(alpha = 0.12f)
        val divider: Color get() = c.onSurface.copy(alpha = 0.12f)
        val textColor: Color get() = c.onSurface
        fun textColor(): Color = textColor
        val sheetBackground: Color get() = c.background
        fun sheetBackground(): Color = sheetBackground
        /**
         * A fixed ARGB literal, also returned by warningHeaderBackground here and by
         * TColors.warningBackground. Because it is not taken from c, it is the same in light and
         * dark themes.
         */
        val warningBackground: Color get() = Color(0xFFFFF4E0)
        fun warningBackground(): Color = warningBackground
        val warningHeaderBackground: Color get() = Color(0xFFFFF4E0)
        fun warningHeaderBackground(): Color = warningHeaderBackground
        val warning: Color get() = Color(0xFFF5A623)
        fun warning(): Color = warning
        val header: Color get() = c.onSurface
        val text: Color get() = c.onSurface
        /**
         * Reads c.primary, so input here is an accent colour, whereas TColorsInput.text reads
         * c.onSurface.
         */
        val input: Color get() = c.primary
        val surface: Color get() = c.surface
        fun surface(): Color = surface
        val listBackground: Color get() = c.background
        val errorText: Color get() = c.error
        val primaryText: Color get() = c.onSurface
        val secondaryText: Color get() = c.onSurface.copy(alpha = 0.6f)
        val switchTrackChecked: Color get() = c.onSurface.copy(alpha = 0.12f)
        val switchTrackUnchecked: Color get() = c.onSurface.copy(alpha = 0.12f)
        val headlineText: Color get() = c.onSurface
        val bodyText: Color get() = c.onSurface
        val bannerBackground: Color get() = c.background
        val textMuted: Color get() = c.onSurface.copy(alpha = 0.6f)
        /**
         * swatch90 is imported from app.theme rather than read from c, so it does not change with
         * the Material colours passed in. TColors.warningText returns the same value.
         */
        val warningText: Color get() = swatch90
        val segmentText: Color get() = c.onSurface
        val segmentBackground: Color get() = c.background
        val segmentSelectedBackground: Color get() = c.background
        val outline: Color get() = c.onSurface.copy(alpha = 0.12f)
        val onSurface: Color get() = c.onSurface
        val onSurfaceSecondary: Color get() = c.onSurface.copy(alpha = 0.6f)
    }

    /**
     * Reached as colors.background, as opposed to TColorsBackgrounds, which is reached as
     * colors.backgrounds. primary, base and screen all return c.background, and sheet returns
     * c.surface.
     */
    class TColorsBackground internal constructor(private val c: Colors, private val t: Typography) {
        val primary: Color get() = c.background
        val warning: Color get() = Color(0xFFF5A623)
        val base: Color get() = c.background
        fun warning(): Color = warning
        /**
         * Keeps the hue of c.error but sets alpha to 0.12. For example, a pure red error drawn
         * over white shows as a pale pink wash rather than solid red.
         */
        val alert: Color get() = c.error.copy(alpha = 0.12f)
        fun alert(): Color = alert
        val sheet: Color get() = c.surface
        fun sheet(): Color = sheet
        val screen: Color get() = c.background
        fun screen(): Color = screen
    }

    /**
     * cursor shares the 0.6 level with secondary text. disabledBackground and disabledContent give
     * the 0.12/0.38 pair that TColorsAccent, TColorsControls, TColorsSeekButton and TColors (as
     * disabledContainer and disabledContent) repeat.
     */
    class TColorsNeutral internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
        val textPrimary: Color get() = c.onSurface
        val subtext: Color get() = c.onSurface.copy(alpha = 0.6f)
        val textSecondary: Color get() = c.onSurface.copy(alpha = 0.6f)
        val surface: Color get() = c.surface
        val onSurfaceVariant: Color get() = c.onSurface.copy(alpha = 0.6f)
        fun onSurfaceVariant(): Color = onSurfaceVariant
        val cursor: Color get() = c.onSurface.copy(alpha = 0.6f)
        val disabledBackground: Color get() = c.onSurface.copy(alpha = 0.12f)
        val disabledContent: Color get() = c.onSurface.copy(alpha = 0.38f)
        val icon: Color get() = c.onSurface
        val divider: Color get() = c.onSurface.copy(alpha = 0.12f)
    }

    /**
     * Reached as colors.input. background reads c.background, not c.surface, and text reads
     * c.onSurface.
     */
    class TColorsInput internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
        fun background(): Color = background
        val text: Color get() = c.onSurface
        fun text(): Color = text
    }

    /**
     * success is a fixed ARGB literal, identical to TColors.success, and does not follow the
     * theme. primary is the plain Material primary.
     */
    class TColorsAccent internal constructor(private val c: Colors, private val t: Typography) {
        val disabledBackground: Color get() = c.onSurface.copy(alpha = 0.12f)
        val disabledContent: Color get() = c.onSurface.copy(alpha = 0.38f)
        val icon: Color get() = c.onSurface
        val success: Color get() = Color(0xFF2E7D32)
        val primary: Color get() = c.primary
    }

    /**
     * textPrimary, title, text, primaryText, icon, strong and onSurface all return c.onSurface.
     * Only secondary and secondaryText (0.6), divider (0.12) and error differ.
     */
    class TColorsContent internal constructor(private val c: Colors, private val t: Typography) {
        val textPrimary: Color get() = c.onSurface
        val title: Color get() = c.onSurface
        val text: Color get() = c.onSurface
        val secondary: Color get() = c.onSurface.copy(alpha = 0.6f)
        val error: Color get() = c.error
        val primaryText: Color get() = c.onSurface
        fun primaryText(): Color = primaryText
        val secondaryText: Color get() = c.onSurface.copy(alpha = 0.6f)
        fun secondaryText(): Color = secondaryText
        val icon: Color get() = c.onSurface
        fun icon(): Color = icon
        val divider: Color get() = c.onSurface.copy(alpha = 0.12f)
        fun divider(): Color = divider
        val strong: Color get() = c.onSurface
        val onSurface: Color get() = c.onSurface
    }

    /**
     * accent and onAccent pair Material's primary with onPrimary, its content colour for drawing
     * on primary. Text in onAccent over an accent fill therefore follows the theme's own contrast
     * pairing.
     */
    class TColorsMain internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
        val accent: Color get() = c.primary
        val onAccent: Color get() = c.onPrimary
        val text: Color get() = c.onSurface
        val surface: Color get() = c.surface
        val icon: Color get() = c.onSurface
        val textSecondary: Color get() = c.onSurface.copy(alpha = 0.6f)
        val buttonBackground: Color get() = c.background
        val buttonContent: Color get() = c.onSurface
    }

    /**
     * Only the disabled pair, with the same values as TColorsNeutral and TColorsAccent use for
     * disabled controls.
     */
    class TColorsControls internal constructor(private val c: Colors, private val t: Typography) {
        val disabledBackground: Color get() = c.onSurface.copy(alpha = 0.12f)
        val disabledContent: Color get() = c.onSurface.copy(alpha = 0.38f)
    }

    /**
     * background and surface map straight to the matching Material roles.
     */
    class TColorsSurfaces internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
        val surface: Color get() = c.surface
    }

    /**
     * This class, TColorsPanel and TColorsBg each expose only c.background, under different access
     * paths. In TColorsBg, primary and quaternary both return it.
     */
    class TColorsBackgroundColor internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
    }

    class TColorsPanel internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
    }

    class TColorsBg internal constructor(private val c: Colors, private val t: Typography) {
        val primary: Color get() = c.background
        val quaternary: Color get() = c.background
    }

    /**
     * background plus the 0.6 secondary text level, for screens that read colors.screen.background
     * and colors.screen.secondaryText.
     */
    class TColorsScreen internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
        val secondaryText: Color get() = c.onSurface.copy(alpha = 0.6f)
    }

    class TColorsDateTimeButton internal constructor(private val c: Colors, private val t: Typography) {
        val content: Color get() = c.onSurface
    }

    /**
     * background and content are the enabled pair. disabledBackground and disabledContent are the
     * onSurface 0.12/0.38 pair. The holder does not choose between them; the caller picks the pair
     * that matches the button's state.
     */
    class TColorsSeekButton internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
        val content: Color get() = c.onSurface
        val disabledBackground: Color get() = c.onSurface.copy(alpha = 0.12f)
        val disabledContent: Color get() = c.onSurface.copy(alpha = 0.38f)
    }

    /**
     * Both colours are available as property and function. content is full-alpha onSurface, so it
     * matches TColorsSurface.onSurface rather than TColorsSurface.content, which is at 0.6.
     */
    class TColorsSurfaceColors internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
        fun background(): Color = background
        val content: Color get() = c.onSurface
        fun content(): Color = content
    }

    /**
     * body() exists only as a function, so it must be called as textColors.body(). It returns the
     * same colour as primary.
     */
    class TColorsTextColors internal constructor(private val c: Colors, private val t: Typography) {
        val primary: Color get() = c.onSurface
        fun primary(): Color = primary
        fun body(): Color = c.onSurface
    }

    /**
     * Reached through colors.headingColors and colors.headingColors(). dialogTitleColor is the
     * full onSurface colour. TColorsBodyColors below gives dialogTextColor the same value.
     */
    class TColorsHeadingColors internal constructor(private val c: Colors, private val t: Typography) {
        val dialogTitleColor: Color get() = c.onSurface
        fun dialogTitleColor(): Color = dialogTitleColor
    }

    class TColorsBodyColors internal constructor(private val c: Colors, private val t: Typography) {
        val dialogTextColor: Color get() = c.onSurface
        fun dialogTextColor(): Color = dialogTextColor
    }

    /**
     * Links take c.primary, the same colour as TColors.primary and the various accent entries.
     */
    class TColorsLink internal constructor(private val c: Colors, private val t: Typography) {
        val main: Color get() = c.primary
    }

    /**
     * The only place in this object where c.secondary is read. neutral reads c.primary and text
     * reads c.onSurface.
     */
    class TColorsCard internal constructor(private val c: Colors, private val t: Typography) {
        val secondary: Color get() = c.secondary
        val text: Color get() = c.onSurface
        val neutral: Color get() = c.primary
    }

    /**
     * background and containedForeground are the background and onSurface pair, reached through
     * colors.layer0.
     */
    class TColorsLayer0 internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
        val containedForeground: Color get() = c.onSurface
    }

    /**
     * background here reads c.background, whereas TColors.sheetBackground and TColorsSurface.sheet
     * read c.surface. The two only match when the theme gives background and surface the same
     * value.
     */
    class TColorsSheet internal constructor(private val c: Colors, private val t: Typography) {
        val onBackground: Color get() = c.onSurface
        fun onBackground(): Color = onBackground
        val background: Color get() = c.background
        fun background(): Color = background
    }

    /**
     * Root of the colour tree. Leaf getters compute a Color from c on each read, and group getters
     * build a new holder with the same c and t. For example, colors.text.secondary and
     * colors.textSecondary both end as c.onSurface with alpha 0.6. Because groups are rebuilt on
     * every access, reading a group once into a local inside a composable saves a few small
     * allocations without changing any value.
     */
    class TColors internal constructor(private val c: Colors, private val t: Typography) {
        val textField: TColorsTextField get() = TColorsTextField(c, t)
        val icon: TColorsIcon get() = TColorsIcon(c, t)
        fun icon(): TColorsIcon = icon
        val danger: Color get() = c.error
        val disabledContent: Color get() = c.onSurface.copy(alpha = 0.38f)
        val onDanger: Color get() = c.onPrimary
        val disabledContainer: Color get() = c.onSurface.copy(alpha = 0.12f)
        val primary: Color get() = c.primary
        val onPrimary: Color get() = c.onPrimary
        val header: TColorsHeader get() = TColorsHeader(c, t)
        fun header(): TColorsHeader = header
        val textButton: TColorsTextButton get() = TColorsTextButton(c, t)
        fun textButton(): TColorsTextButton = textButton
        val surface: TColorsSurface get() = TColorsSurface(c, t)
        fun surface(): TColorsSurface = surface
        val text: TColorsText get() = TColorsText(c, t)
        fun text(): TColorsText = text
        val onSurface: Color get() = c.onSurface
        fun onSurface(): Color = onSurface
        val title: TColorsTitle get() = TColorsTitle(c, t)
        val body: TColorsBody get() = TColorsBody(c, t)
        val backgrounds: TColorsBackgrounds get() = TColorsBackgrounds(c, t)
        fun backgrounds(): TColorsBackgrounds = backgrounds
        val status: TColorsStatus get() = TColorsStatus(c, t)
        fun status(): TColorsStatus = status
        val icons: TColorsIcons get() = TColorsIcons(c, t)
        fun icons(): TColorsIcons = icons
        val base: TColorsBase get() = TColorsBase(c, t)
        fun base(): TColorsBase = base
        /**
         * Available only as a function, so callers write colors.swipeDelete().background().
         */
        fun swipeDelete(): TColorsSwipeDelete = TColorsSwipeDelete(c, t)
        val palette: TColorsPalette get() = TColorsPalette(c, t)
        fun palette(): TColorsPalette = palette
        val background: TColorsBackground get() = TColorsBackground(c, t)
        fun background(): TColorsBackground = background
        val neutral: TColorsNeutral get() = TColorsNeutral(c, t)
        val input: TColorsInput get() = TColorsInput(c, t)
        fun input(): TColorsInput = input
        val divider: Color get() = c.onSurface.copy(alpha = 0.12f)
        val textPrimary: Color get() = c.onSurface
        fun textPrimary(): Color = textPrimary
        val accent: TColorsAccent get() = TColorsAccent(c, t)
        fun accent(): TColorsAccent = accent
        val content: TColorsContent get() = TColorsContent(c, t)
        fun content(): TColorsContent = content
        val main: TColorsMain get() = TColorsMain(c, t)
        val controls: TColorsControls get() = TColorsControls(c, t)
        val surfaces: TColorsSurfaces get() = TColorsSurfaces(c, t)
        /**
         * textSecondary, contentSecondary, secondaryTextColor, secondaryText and onSurfaceVariant
         * are five names on this class for onSurface at alpha 0.6.
         */
        val textSecondary: Color get() = c.onSurface.copy(alpha = 0.6f)
        fun textSecondary(): Color = textSecondary
        val activeBackground: Color get() = c.background
        val inactiveBackground: Color get() = c.onSurface.copy(alpha = 0.12f)
        val backgroundColor: TColorsBackgroundColor get() = TColorsBackgroundColor(c, t)
        val warningBackground: Color get() = Color(0xFFFFF4E0)
        val warningText: Color get() = swatch90
        val panel: TColorsPanel get() = TColorsPanel(c, t)
        val bg: TColorsBg get() = TColorsBg(c, t)
        val screen: TColorsScreen get() = TColorsScreen(c, t)
        val primaryText: Color get() = c.onSurface
        fun primaryText(): Color = primaryText
        /**
         * surfaceContainer, surfaceVariant, sheetBackground and cardDefault all return c.surface.
         * activeBackground, availableBackground and screenBackground return c.background.
         */
        val surfaceContainer: Color get() = c.surface
        val contentSecondary: Color get() = c.onSurface.copy(alpha = 0.6f)
        val contentDanger: Color get() = c.error
        val contentPrimary: Color get() = c.onSurface
        val contentDisabled: Color get() = c.onSurface.copy(alpha = 0.38f)
        val dateTimeButton: TColorsDateTimeButton get() = TColorsDateTimeButton(c, t)
        val seekButton: TColorsSeekButton get() = TColorsSeekButton(c, t)
        val success: Color get() = Color(0xFF2E7D32)
        val surfaceColors: TColorsSurfaceColors get() = TColorsSurfaceColors(c, t)
        fun surfaceColors(): TColorsSurfaceColors = surfaceColors
        val textColors: TColorsTextColors get() = TColorsTextColors(c, t)
        fun textColors(): TColorsTextColors = textColors
        val textColor: Color get() = c.onSurface
        val secondaryTextColor: Color get() = c.onSurface.copy(alpha = 0.6f)
        val sheetBackground: Color get() = c.surface
        fun sheetBackground(): Color = sheetBackground
        val errorColor: Color get() = c.error
        val onBackground: Color get() = c.onSurface
        val secondaryText: Color get() = c.onSurface.copy(alpha = 0.6f)
        val headingColors: TColorsHeadingColors get() = TColorsHeadingColors(c, t)
        fun headingColors(): TColorsHeadingColors = headingColors
        val bodyColors: TColorsBodyColors get() = TColorsBodyColors(c, t)
        fun bodyColors(): TColorsBodyColors = bodyColors
        val onSurfaceVariant: Color get() = c.onSurface.copy(alpha = 0.6f)
        fun onSurfaceVariant(): Color = onSurfaceVariant
        val surfaceVariant: Color get() = c.surface
        val link: TColorsLink get() = TColorsLink(c, t)
        val card: TColorsCard get() = TColorsCard(c, t)
        val headerBackground: Color get() = c.onSurface
        fun headerBackground(): Color = headerBackground
        val availableBackground: Color get() = c.background
        fun availableBackground(): Color = availableBackground
        val onAccent: Color get() = c.onPrimary
        fun onAccent(): Color = onAccent
        val availableText: Color get() = c.onSurface
        fun availableText(): Color = availableText
        val screenBackground: Color get() = c.background
        fun screenBackground(): Color = screenBackground
        val cardSelected: Color get() = c.primary
        val cardDefault: Color get() = c.surface
        val layer0: TColorsLayer0 get() = TColorsLayer0(c, t)
        val sheet: TColorsSheet get() = TColorsSheet(c, t)
        fun sheet(): TColorsSheet = sheet
        /**
         * heat and cool are fixed ARGB literals, independent of c, so they look the same in light
         * and dark themes.
         */
        val heat: Color get() = Color(0xFFE65100)
        val cool: Color get() = Color(0xFF0277BD)
        val ringTrack: Color get() = c.onSurface.copy(alpha = 0.12f)
        /**
         * swatch52 and swatch71 both return c.primary, unlike swatch90, which is an imported
         * constant.
         */
        val swatch52: Color get() = c.primary
        val swatch71: Color get() = c.primary
    }

    /**
     * Most shapes come from the ButterflyShape read when the holder was built. container, large,
     * medium and thumbnail are instead fixed 8 dp rounded rectangles that the theme's shapes
     * cannot change, and each read of them allocates a new RoundedCornerShape. sheet and
     * bottomSheet are two names for s.bottomSheet, and swipeWidget reads s.swipeBar.
     */
    class TShapes internal constructor(private val s: ButterflyShape) {
        val button: Shape get() = s.button
        val sheet: Shape get() = s.bottomSheet
        fun sheet(): Shape = sheet
        val bottomSheet: Shape get() = s.bottomSheet
        fun bottomSheet(): Shape = bottomSheet
        val menu: Shape get() = s.menu
        val container: Shape get() = RoundedCornerShape(8.dp)
        val large: Shape get() = RoundedCornerShape(8.dp)
        val lockButton: Shape get() = s.lockButton
        fun lockButton(): Shape = lockButton
        val swipeWidget: Shape get() = s.swipeBar
        fun swipeWidget(): Shape = swipeWidget
        val medium: Shape get() = RoundedCornerShape(8.dp)
        val card: Shape get() = s.card
        fun card(): Shape = card
        val thumbnail: Shape get() = RoundedCornerShape(8.dp)
    }

    /**
     * height is a fixed 48 dp and does not read d, so it stays the same whatever dimensions the
     * theme provides.
     */
    class TDimensButton internal constructor(private val d: ButterflyDimensions) {
        val height: Dp get() = 48.dp
    }

    /**
     * Maps the many spacing names used by screens onto the fields of SpacingDimensions. For
     * example, extraLarge, xLarge, xl, sheetBottom, sheetBottomPadding, section, afterSection,
     * backgroundTop and bottomInset all return s.extraLarge, so retuning that one field moves all
     * of them. Likewise small backs gap, iconGap, textGap, header, buttonBottom, circleInset,
     * topBarVerticalPadding, afterSubtitle and sm.
     */
    class TDimensSpacing internal constructor(private val s: SpacingDimensions) {
        val medium: Dp get() = s.medium
        fun medium(): Dp = medium
        val large: Dp get() = s.large
        fun large(): Dp = large
        val small: Dp get() = s.small
        fun small(): Dp = small
        val extraLarge: Dp get() = s.extraLarge
        fun extraLarge(): Dp = extraLarge
        val sheetBottom: Dp get() = s.extraLarge
        fun sheetBottom(): Dp = sheetBottom
        val gap: Dp get() = s.small
        fun gap(): Dp = gap
        val inset: Dp get() = s.medium
        fun inset(): Dp = inset
        val extraSmall: Dp get() = s.extraSmall
        fun extraSmall(): Dp = extraSmall
        val iconGap: Dp get() = s.small
        fun iconGap(): Dp = iconGap
        val content: Dp get() = s.medium
        fun content(): Dp = content
        /**
         * alert and vertical read s.regular. The only other reader of that field in this object is
         * TSpacingMenuItem.vertical.
         */
        val alert: Dp get() = s.regular
        fun alert(): Dp = alert
        val section: Dp get() = s.extraLarge
        fun section(): Dp = section
        val textGap: Dp get() = s.small
        fun textGap(): Dp = textGap
        /**
         * extraExtraLarge, xxLarge, xxl and sectionBottom read s.sectionSpacing, while xxxLarge
         * and huge read s.cardPadding. Whether these names grow in size order therefore depends on
         * the values SpacingDimensions supplies, not on this mapping.
         */
        val extraExtraLarge: Dp get() = s.sectionSpacing
        fun extraExtraLarge(): Dp = extraExtraLarge
        val backgroundTop: Dp get() = s.extraLarge
        /**
         * logoTop and afterLogo both read s.screenPadding.
         */
        val logoTop: Dp get() = s.screenPadding
        val sectionBottom: Dp get() = s.sectionSpacing
        val buttonBottom: Dp get() = s.small
        val sheetBottomPadding: Dp get() = s.extraLarge
        fun sheetBottomPadding(): Dp = sheetBottomPadding
        val topBarVerticalPadding: Dp get() = s.small
        fun topBarVerticalPadding(): Dp = topBarVerticalPadding
        val header: Dp get() = s.small
        fun header(): Dp = header
        val xxsmall: Dp get() = s.xxs
        val xLarge: Dp get() = s.extraLarge
        fun xLarge(): Dp = xLarge
        val xxLarge: Dp get() = s.sectionSpacing
        fun xxLarge(): Dp = xxLarge
        val xxxLarge: Dp get() = s.cardPadding
        val tiny: Dp get() = s.extraSmall
        fun tiny(): Dp = tiny
        val huge: Dp get() = s.cardPadding
        val lg: Dp get() = s.large
        val xl: Dp get() = s.extraLarge
        val sm: Dp get() = s.small
        val xs: Dp get() = s.extraSmall
        val md: Dp get() = s.medium
        val xxs: Dp get() = s.xxs
        val xxl: Dp get() = s.sectionSpacing
        val circleInset: Dp get() = s.small
        val labelGap: Dp get() = s.extraSmall
        val bottomInset: Dp get() = s.extraLarge
        val buttonSpacing: Dp get() = s.medium
        val horizontal: Dp get() = s.medium
        fun horizontal(): Dp = horizontal
        val vertical: Dp get() = s.regular
        fun vertical(): Dp = vertical
        /**
         * standard(), afterLogo(), afterSubtitle() and afterSection() exist only as functions,
         * with no property forms.
         */
        fun standard(): Dp = s.medium
        fun afterLogo(): Dp = s.screenPadding
        fun afterSubtitle(): Dp = s.small
        fun afterSection(): Dp = s.extraLarge
    }

    /**
     * icon reads iconSize.default, the same value as TDimensIconSize.standard.
     */
    class TDimensSizes internal constructor(private val d: ButterflyDimensions) {
        val icon: Dp get() = d.iconSize.default
        fun icon(): Dp = icon
    }

    /**
     * Reached as dimens.divider.thickness. It comes from the theme's divider dimensions, unlike
     * the divider colours, which come from onSurface at alpha 0.12.
     */
    class TDimensDivider internal constructor(private val d: ButterflyDimensions) {
        val thickness: Dp get() = d.divider.thickness
    }

    /**
     * Reached both as dimens.iconSize and as dimens.icons. large and standard read the theme's
     * large and default icon sizes.
     */
    class TDimensIconSize internal constructor(private val d: ButterflyDimensions) {
        val large: Dp get() = d.iconSize.large
        fun large(): Dp = large
        val standard: Dp get() = d.iconSize.default
        fun standard(): Dp = standard
    }

    /**
     * medium is a fixed 16 dp that ignores d, so it stays apart from the theme's icon sizes read
     * by TDimensIconSize.
     */
    class TDimensIconSizes internal constructor(private val d: ButterflyDimensions) {
        val medium: Dp get() = 16.dp
    }

    /**
     * Every size comes from d.incomingCall, but the names differ from the fields behind them.
     * widgetHeight reads lockHeight, arrowsIconWidth and arrowsIconHeight read the lockArrow
     * fields, and maxWidgetWidth reads maxSwipeToUnlockWidgetWidth.
     */
    class TDimensSwipeToUnlock internal constructor(private val d: ButterflyDimensions) {
        val lockIconWidth: Dp get() = d.incomingCall.lockIconWidth
        fun lockIconWidth(): Dp = lockIconWidth
        val lockIconHeight: Dp get() = d.incomingCall.lockIconHeight
        fun lockIconHeight(): Dp = lockIconHeight
        val arrowsIconWidth: Dp get() = d.incomingCall.lockArrowIconWidth
        fun arrowsIconWidth(): Dp = arrowsIconWidth
        val arrowsIconHeight: Dp get() = d.incomingCall.lockArrowIconHeight
        fun arrowsIconHeight(): Dp = arrowsIconHeight
        val lockWidth: Dp get() = d.incomingCall.lockWidth
        fun lockWidth(): Dp = lockWidth
        val widgetHeight: Dp get() = d.incomingCall.lockHeight
        fun widgetHeight(): Dp = widgetHeight
        val maxWidgetWidth: Dp get() = d.incomingCall.maxSwipeToUnlockWidgetWidth
        fun maxWidgetWidth(): Dp = maxWidgetWidth
    }

    /**
     * thumbnailWidth is a fixed 72 dp and does not read d.
     */
    class TDimensImage internal constructor(private val d: ButterflyDimensions) {
        val thumbnailWidth: Dp get() = 72.dp
    }

    /**
     * Root of the dimension tree. spacing is built from d.spacing alone, while the other groups
     * receive all of d. icons returns iconSize, so both give a TDimensIconSize, though each read
     * still constructs a new one.
     */
    class TDimens internal constructor(private val d: ButterflyDimensions) {
        val image: TDimensImage get() = TDimensImage(d)
        val button: TDimensButton get() = TDimensButton(d)
        val spacing: TDimensSpacing get() = TDimensSpacing(d.spacing)
        fun spacing(): TDimensSpacing = spacing
        val sizes: TDimensSizes get() = TDimensSizes(d)
        fun sizes(): TDimensSizes = sizes
        val divider: TDimensDivider get() = TDimensDivider(d)
        val iconSize: TDimensIconSize get() = TDimensIconSize(d)
        fun iconSize(): TDimensIconSize = iconSize
        val icons: TDimensIconSize get() = iconSize
        fun icons(): TDimensIconSize = icons
        val iconSizes: TDimensIconSizes get() = TDimensIconSizes(d)
        val swipeToUnlock: TDimensSwipeToUnlock get() = TDimensSwipeToUnlock(d)
        fun swipeToUnlock(): TDimensSwipeToUnlock = swipeToUnlock
        /**
         * Available only as a function, so callers write dimens.padding().horizontal().
         */
        fun padding(): TDimensPadding = TDimensPadding(d)
    }

    class TDimensPadding internal constructor(private val d: ButterflyDimensions) {
        /**
         * Returns d.spacing.medium, the same Dp as dimens.spacing.horizontal and
         * dimens.spacing.medium.
         */
        fun horizontal(): Dp = d.spacing.medium
    }

    /** The background that a row shows while it is swiped away to be deleted. */
    class TColorsSwipeDelete internal constructor(private val c: Colors, private val t: Typography) {
        /**
         * Full-strength c.error, the same colour that TColors.danger and contentDanger return.
         */
        fun background(): Color = c.error
    }

    /**
     * selected and unselected use the primary and onSurface 0.38 pair, the same as
     * TColorsStatus.active and inactive. divider uses the usual 0.12 level.
     */
    class TCurrentColors internal constructor(private val c: Colors, private val t: Typography) {
        val background: Color get() = c.background
        val divider: Color get() = c.onSurface.copy(alpha = 0.12f)
        val text: Color get() = c.onSurface
        val accent: Color get() = c.primary
        val icon: Color get() = c.onSurface
        val selected: Color get() = c.primary
        val unselected: Color get() = c.onSurface.copy(alpha = 0.38f)
    }

    /**
     * defaultBackgroundColor is c.background, matching the many background entries in TColors.
     */
    class TCurrentResources internal constructor(private val c: Colors, private val t: Typography) {
        val defaultBackgroundColor: Color get() = c.background
    }

    /**
     * accent is c.primary, reached as current.borders.accent.
     */
    class TCurrentBorders internal constructor(private val c: Colors, private val t: Typography) {
        val accent: Color get() = c.primary
    }

    /**
     * Like TColors, builds a new child holder from the same c and t on every access, so
     * current.colors read twice yields two equal but separate objects.
     */
    class TCurrent internal constructor(private val c: Colors, private val t: Typography) {
        val colors: TCurrentColors get() = TCurrentColors(c, t)
        val resources: TCurrentResources get() = TCurrentResources(c, t)
        val borders: TCurrentBorders get() = TCurrentBorders(c, t)
    }

    /**
     * Horizontal padding uses s.medium and vertical uses s.regular, the same pair as
     * TDimensSpacing.horizontal and vertical.
     */
    class TSpacingMenuItem internal constructor(private val s: SpacingDimensions) {
        val horizontal: Dp get() = s.medium
        val vertical: Dp get() = s.regular
    }

    /**
     * The same spelling gives the same field as in TDimensSpacing. For example, xxLarge reads
     * sectionSpacing and xxxLarge reads cardPadding in both classes.
     */
    class TSpacingSizes internal constructor(private val s: SpacingDimensions) {
        val large: Dp get() = s.large
        val xxLarge: Dp get() = s.sectionSpacing
        val medium: Dp get() = s.medium
        val xxxLarge: Dp get() = s.cardPadding
    }

    /**
     * Groups only menuItem and sizes. Each read builds a fresh holder over the same
     * SpacingDimensions.
     */
    class TSpacing internal constructor(private val s: SpacingDimensions) {
        val menuItem: TSpacingMenuItem get() = TSpacingMenuItem(s)
        val sizes: TSpacingSizes get() = TSpacingSizes(s)
    }

    /**
     * medium is s.medium, the only spacing value this path exposes.
     */
    class TTokensSpacing internal constructor(private val s: SpacingDimensions) {
        val medium: Dp get() = s.medium
    }

    /**
     * A minimal wrapper whose single group resolves to the same SpacingDimensions as
     * AppTheme.spacing and dimens.spacing.
     */
    class TTokens internal constructor(private val s: SpacingDimensions) {
        val spacing: TTokensSpacing get() = TTokensSpacing(s)
    }

}
