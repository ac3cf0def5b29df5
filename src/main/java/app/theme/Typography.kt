/*
 * Bundles forty-four text styles into one holder and gives them value equality, hashing and a
 * readable dump. The constructor is the only way in, and every stored reference is a val. Being a
 * plain class rather than a data class, it has no copy(), so changing one style means building a
 * new instance with every argument. Alias properties and functions read through to a single stored
 * style each time they are called. Adding a style means editing the constructor, equals, hashCode
 * and toString together, since each one lists the fields by hand.
 */
package app.theme

import androidx.compose.ui.text.TextStyle

/**
 * The four display styles are private, and no member reads them except equals, hashCode and
 * toString. They still decide equality even though callers cannot reach them.
 */
class Typography(
    private val displayXLarge: TextStyle,
    private val displayLarge: TextStyle,
    private val displayMedium: TextStyle,
    private val displaySmall: TextStyle,
    val headlineLarge: TextStyle,
    val headlineMedium: TextStyle,
    val headlineSmall: TextStyle,
    val titleLarge: TextStyle,
    val titleMedium: TextStyle,
    val titleSmall: TextStyle,
    val labelLarge: TextStyle,
    val labelMedium: TextStyle,
    val labelSmall: TextStyle,
    val bodyLarge: TextStyle,
    val bodyMediumEmphasized: TextStyle,
    val bodyMedium: TextStyle,
    val bodySmall: TextStyle,
    val h3Title: TextStyle,
    val h4Title: TextStyle,
    val h5: TextStyle,
    val mediumTitle: TextStyle,
    val smallTitle: TextStyle,
    val h3Medium: TextStyle,
    val body1: TextStyle,
    val bodyTitle1: TextStyle,
    val bodyTitle2: TextStyle,
    val label1: TextStyle,
    val label2: TextStyle,
    val label3: TextStyle,
    val label4: TextStyle,
    val label5: TextStyle,
    val label6: TextStyle,
    val descriptionSmall: TextStyle,
    val button1: TextStyle,
    val button2: TextStyle,
    val swipeAction: TextStyle,
    val appTitle: TextStyle,
    val h6Title: TextStyle,
    val h6mediumTitle: TextStyle,
    val textButton: TextStyle,
    val input: TextStyle,
    val multiLineInput: TextStyle,
    val input2: TextStyle,
    val radioButtonLabel: TextStyle,
) {
    // The everyday names for the styles above.
    val body: TextStyle get() = bodyMedium
    /**
     * Each alias is a getter with no backing field, so it reads its target on every call and stays
     * out of equals and hashCode. For example, caption returns whatever bodySmall was built with.
     */
    val caption: TextStyle get() = bodySmall
    val title: TextStyle get() = titleMedium
    val headline: TextStyle get() = headlineMedium
    val label: TextStyle get() = labelMedium
    val subtitle: TextStyle get() = titleSmall
    val sectionTitle: TextStyle get() = bodyTitle2
    val action: TextStyle get() = textButton
    val avatar: TextStyle get() = h4Title
    val placeholder: TextStyle get() = input
    val button: TextStyle get() = button1
    /**
     * These functions return the alias properties, so body() gives bodyMedium and title() gives
     * titleMedium. Kotlin allows a property and a function to share a name, as body and body() do.
     */
    fun body(): TextStyle = body
    fun title(): TextStyle = title
    fun label(): TextStyle = label
    fun bodySmall(): TextStyle = bodySmall
    /**
     * titleStyle() and bodyStyle() return the same styles as title() and body().
     */
    fun titleStyle(): TextStyle = title
    fun bodyStyle(): TextStyle = body

    /**
     * Compares all forty-four stored styles in constructor order and returns false at the first
     * difference. The reference check at the start makes comparing an instance with itself
     * immediate.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Kotlin classes are final unless marked open, so this is-check admits only Typography
        // instances.
        if (other !is Typography) return false

        // The other instance's private display styles can be read here because Kotlin's private is
        // scoped to the class, not to the instance.
        if (displayXLarge != other.displayXLarge) return false
        if (displayLarge != other.displayLarge) return false
        if (displayMedium != other.displayMedium) return false
        if (displaySmall != other.displaySmall) return false
        if (headlineLarge != other.headlineLarge) return false
        if (headlineMedium != other.headlineMedium) return false
        if (headlineSmall != other.headlineSmall) return false
        if (titleLarge != other.titleLarge) return false
        if (titleMedium != other.titleMedium) return false
        if (titleSmall != other.titleSmall) return false
        if (labelLarge != other.labelLarge) return false
        if (labelMedium != other.labelMedium) return false
        if (labelSmall != other.labelSmall) return false
        if (bodyLarge != other.bodyLarge) return false
        if (bodyMediumEmphasized != other.bodyMediumEmphasized) return false
        if (bodyMedium != other.bodyMedium) return false
        if (bodySmall != other.bodySmall) return false
        if (h3Title != other.h3Title) return false
        if (h4Title != other.h4Title) return false
        if (h5 != other.h5) return false
        if (mediumTitle != other.mediumTitle) return false
        if (smallTitle != other.smallTitle) return false
        if (h3Medium != other.h3Medium) return false
        if (body1 != other.body1) return false
        if (bodyTitle1 != other.bodyTitle1) return false
        if (bodyTitle2 != other.bodyTitle2) return false
        if (label1 != other.label1) return false
        if (label2 != other.label2) return false
        if (label3 != other.label3) return false
        if (label4 != other.label4) return false
        if (label5 != other.label5) return false
        if (label6 != other.label6) return false
        if (descriptionSmall != other.descriptionSmall) return false
        if (button1 != other.button1) return false
        if (button2 != other.button2) return false
        if (swipeAction != other.swipeAction) return false
        if (appTitle != other.appTitle) return false
        if (h6Title != other.h6Title) return false
        if (h6mediumTitle != other.h6mediumTitle) return false
        if (textButton != other.textButton) return false
        if (input != other.input) return false
        if (multiLineInput != other.multiLineInput) return false
        if (input2 != other.input2) return false
        // A new constructor parameter needs its own line here. Without it, two instances that
        // differ only in that style would compare equal.
        if (radioButtonLabel != other.radioButtonLabel) return false

        return true
    }

    /**
     * Folds each stored style's hash in as result = 31 * result + h, in the same field order as
     * equals. With three fields hashing to 1, 2 and 3, the result would be (1*31 + 2)*31 + 3 =
     * 1026. Int multiplication wraps on overflow rather than throwing.
     */
    override fun hashCode(): Int {
        var result = displayXLarge.hashCode()
        result = 31 * result + displayLarge.hashCode()
        result = 31 * result + displayMedium.hashCode()
        result = 31 * result + displaySmall.hashCode()
        result = 31 * result + headlineLarge.hashCode()
        result = 31 * result + headlineMedium.hashCode()
        result = 31 * result + headlineSmall.hashCode()
        result = 31 * result + titleLarge.hashCode()
        result = 31 * result + titleMedium.hashCode()
        result = 31 * result + titleSmall.hashCode()
        result = 31 * result + labelLarge.hashCode()
        result = 31 * result + labelMedium.hashCode()
        result = 31 * result + labelSmall.hashCode()
        result = 31 * result + bodyLarge.hashCode()
        result = 31 * result + bodyMediumEmphasized.hashCode()
        result = 31 * result + bodyMedium.hashCode()
        result = 31 * result + bodySmall.hashCode()
        result = 31 * result + h3Title.hashCode()
        result = 31 * result + h4Title.hashCode()
        result = 31 * result + h5.hashCode()
        result = 31 * result + mediumTitle.hashCode()
        result = 31 * result + smallTitle.hashCode()
        result = 31 * result + h3Medium.hashCode()
        result = 31 * result + body1.hashCode()
        result = 31 * result + bodyTitle1.hashCode()
        result = 31 * result + bodyTitle2.hashCode()
        result = 31 * result + label1.hashCode()
        result = 31 * result + label2.hashCode()
        result = 31 * result + label3.hashCode()
        result = 31 * result + label4.hashCode()
        result = 31 * result + label5.hashCode()
        result = 31 * result + label6.hashCode()
        result = 31 * result + descriptionSmall.hashCode()
        result = 31 * result + button1.hashCode()
        result = 31 * result + button2.hashCode()
        result = 31 * result + swipeAction.hashCode()
        result = 31 * result + appTitle.hashCode()
        result = 31 * result + h6Title.hashCode()
        result = 31 * result + h6mediumTitle.hashCode()
        result = 31 * result + textButton.hashCode()
        result = 31 * result + input.hashCode()
        result = 31 * result + multiLineInput.hashCode()
        result = 31 * result + input2.hashCode()
        // The hash may cover fewer fields than equals compares but never a field that equals
        // skips. Covering a skipped field would let equal instances hash differently.
        result = 31 * result + radioButtonLabel.hashCode()
        return result
    }

    /**
     * Renders every stored style, private ones included, as name=value pairs using each
     * TextStyle's own toString. The aliases are not printed because they store nothing of their
     * own.
     */
    override fun toString(): String {
        return "ButterflyTypography(displayXLarge=$displayXLarge, displayLarge=$displayLarge, displayMedium=$displayMedium, displaySmall=$displaySmall, headlineLarge=$headlineLarge, headlineMedium=$headlineMedium, headlineSmall=$headlineSmall, titleLarge=$titleLarge, titleMedium=$titleMedium, titleSmall=$titleSmall, labelLarge=$labelLarge, labelMedium=$labelMedium, labelSmall=$labelSmall, bodyLarge=$bodyLarge, bodyMediumEmphasized=$bodyMediumEmphasized, bodyMedium=$bodyMedium, bodySmall=$bodySmall, h3Title=$h3Title, h4Title=$h4Title, h5=$h5, mediumTitle=$mediumTitle, smallTitle=$smallTitle, h3Medium=$h3Medium, body1=$body1, bodyTitle1=$bodyTitle1, bodyTitle2=$bodyTitle2, label1=$label1, label2=$label2, label3=$label3, label4=$label4, label5=$label5, label6=$label6, descriptionSmall=$descriptionSmall, button1=$button1, button2=$button2, swipeAction=$swipeAction, appTitle=$appTitle, h6Title=$h6Title, h6mediumTitle=$h6mediumTitle, textButton=$textButton, input=$input, multiLineInput=$multiLineInput, input2=$input2, radioButtonLabel=$radioButtonLabel)"
    }
}
