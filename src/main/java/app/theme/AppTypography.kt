/*
 * Builds three Typography sets from a single table of sizes, line heights, weights and families;
 * the sets differ only in the function that turns each row into a TextStyle. The table lives in
 * build, so a size change there reaches every set at once. The composition-local default ignores
 * the row values and hands back TextStyle.Default for every slot. typography and
 * emphasizedTypography are built once, when the object is first loaded.
 */
package app.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The theme's text styles: titles in Poppins, the rest in Inter. typography is the regular set;
 * emphasizedTypography is the set for short screens, each size a step smaller.
 */
object AppTypography {

    // Without a provider every style is TextStyle.Default.
    @JvmStatic
    val LocalTypography: ProvidableCompositionLocal<Typography> = staticCompositionLocalOf { build { _, _, _, _ -> TextStyle.Default } }

    /**
     * Each row maps straight to sp: titleLarge, for example, gets a 22.sp size and a 28.sp line
     * height, in SemiBold and the title family.
     */
    @JvmStatic
    val typography: Typography = build { size, line, weight, family -> TextStyle(fontSize = size.sp, lineHeight = line.sp, fontWeight = weight, fontFamily = family) }

    /**
     * Multiplies both size and line height by 0.875 and keeps the weight and family.
     * headlineSmall's 24/32 becomes 21/28 sp, and bodySmall's 12/16 becomes 10.5/14 sp, so sizes
     * can be fractional.
     */
    @JvmStatic
    val emphasizedTypography: Typography = build { size, line, weight, family ->
        TextStyle(fontSize = (size * 0.875f).sp, lineHeight = (line * 0.875f).sp, fontWeight = weight, fontFamily = family)
    }

    /**
     * Calls style once for each Typography parameter. A field added to Typography needs a row
     * here, and that row then reaches all three sets.
     */
    private fun build(style: (Float, Float, FontWeight, FontFamily) -> TextStyle): Typography {
        // Display, headline, title, the h-numbered rows, appTitle, mediumTitle and smallTitle use
        // this family. bodyTitle1 and bodyTitle2 do not.
        val title = poppinsFamily
        // All remaining rows use this family: labels, body, buttons, inputs, swipeAction and
        // descriptionSmall.
        val text = interFamily
        // Some rows repeat values. bodyMedium and input2 produce the same style at 14/20 Normal,
        // and bodyTitle2 differs from them only in its Medium weight.
        return Typography(
            displayXLarge = style(64f, 72f, FontWeight.SemiBold, title),
            displayLarge = style(57f, 64f, FontWeight.SemiBold, title),
            displayMedium = style(45f, 52f, FontWeight.SemiBold, title),
            displaySmall = style(36f, 44f, FontWeight.SemiBold, title),
            headlineLarge = style(32f, 40f, FontWeight.SemiBold, title),
            headlineMedium = style(28f, 36f, FontWeight.SemiBold, title),
            headlineSmall = style(24f, 32f, FontWeight.SemiBold, title),
            titleLarge = style(22f, 28f, FontWeight.SemiBold, title),
            titleMedium = style(16f, 24f, FontWeight.Medium, title),
            titleSmall = style(14f, 20f, FontWeight.Medium, title),
            labelLarge = style(14f, 20f, FontWeight.Medium, text),
            labelMedium = style(12f, 16f, FontWeight.Medium, text),
            labelSmall = style(11f, 16f, FontWeight.Medium, text),
            bodyLarge = style(16f, 24f, FontWeight.Normal, text),
            bodyMediumEmphasized = style(14f, 20f, FontWeight.SemiBold, text),
            bodyMedium = style(14f, 20f, FontWeight.Normal, text),
            bodySmall = style(12f, 16f, FontWeight.Normal, text),
            h3Title = style(28f, 34f, FontWeight.SemiBold, title),
            h4Title = style(24f, 30f, FontWeight.SemiBold, title),
            h5 = style(20f, 26f, FontWeight.SemiBold, title),
            mediumTitle = style(18f, 24f, FontWeight.Medium, title),
            smallTitle = style(16f, 22f, FontWeight.Medium, title),
            h3Medium = style(28f, 34f, FontWeight.Medium, title),
            body1 = style(16f, 24f, FontWeight.Normal, text),
            bodyTitle1 = style(16f, 24f, FontWeight.Medium, text),
            bodyTitle2 = style(14f, 20f, FontWeight.Medium, text),
            label1 = style(16f, 20f, FontWeight.Medium, text),
            label2 = style(14f, 18f, FontWeight.Medium, text),
            label3 = style(12f, 16f, FontWeight.Medium, text),
            label4 = style(12f, 16f, FontWeight.Normal, text),
            label5 = style(11f, 14f, FontWeight.Medium, text),
            label6 = style(10f, 12f, FontWeight.Normal, text),
            descriptionSmall = style(12f, 18f, FontWeight.Light, text),
            button1 = style(16f, 20f, FontWeight.SemiBold, text),
            button2 = style(14f, 18f, FontWeight.SemiBold, text),
            swipeAction = style(14f, 18f, FontWeight.Medium, text),
            appTitle = style(20f, 26f, FontWeight.SemiBold, title),
            h6Title = style(18f, 24f, FontWeight.SemiBold, title),
            h6mediumTitle = style(18f, 24f, FontWeight.Medium, title),
            textButton = style(14f, 20f, FontWeight.Medium, text),
            input = style(16f, 24f, FontWeight.Normal, text),
            multiLineInput = style(14f, 22f, FontWeight.Normal, text),
            input2 = style(14f, 20f, FontWeight.Normal, text),
            radioButtonLabel = style(16f, 22f, FontWeight.Normal, text),
        )
    }
}
