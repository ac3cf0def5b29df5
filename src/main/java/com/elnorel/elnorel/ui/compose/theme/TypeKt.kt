/*
 * Builds two fixed sets of text styles, a regular one and a compact one, each a CallViewState
 * holding sixteen TextStyle values, plus a static CompositionLocal through which a chosen set is
 * handed down a Compose tree. The getters at the end return these shared instances, and each call
 * returns the same object. Nothing here picks between the sets. A caller must provide one of them
 * with the local above any composable that reads it, or those readers get the all-default set
 * instead. The font families come from EditTextWatcher and are fetched once, when these top-level
 * values are first initialised.
 */
package com.elnorel.elnorel.ui.compose.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * staticCompositionLocalOf is used rather than compositionLocalOf, so reads are not tracked per
 * reader. Providing a different set recomposes the whole subtree under the provider. That suits a
 * value that is set once per screen and rarely changes.
 */
private val LocalButterflyTypography = staticCompositionLocalOf {
    // The factory runs only when nothing has been provided. It yields sixteen TextStyle.Default
    // entries in constructor order, so unthemed text still renders, but with no font family, size
    // or weight set.
    CallViewState(
        TextStyle.Default, TextStyle.Default, TextStyle.Default,
        TextStyle.Default, TextStyle.Default, TextStyle.Default,
        TextStyle.Default, TextStyle.Default, TextStyle.Default,
        TextStyle.Default, TextStyle.Default, TextStyle.Default,
        TextStyle.Default, TextStyle.Default, TextStyle.Default,
        TextStyle.Default
    )
}

/**
 * The regular set. Sizes run from 10.sp (titleStrong) up to 24.sp (largeTitle). The
 * subsidiaryStrong, paragraphStrong, title and largeTitle entries take the bold family, and the
 * rest take the normal one. In title, line height equals font size (18/18), so wrapped lines sit
 * with no extra leading. Every entry except largeTitle sets an explicit line height.
 */
private val typography =
    CallViewState(
        caption = TextStyle(
            fontSize = 12.sp,
            lineHeight = 14.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Normal
        ),
        captionStrong = TextStyle(
            fontSize = 14.sp,
            lineHeight = 24.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Medium
        ),
        body = TextStyle(
            fontSize = 14.sp,
            lineHeight = 22.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Light
        ),
        bodyStrong = TextStyle(
            fontSize = 14.sp,
            lineHeight = 20.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Normal
        ),
        subsidiary = TextStyle(
            fontSize = 13.sp,
            lineHeight = 19.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Normal
        ),
        subsidiaryStrong = TextStyle(
            fontSize = 20.sp,
            lineHeight = 28.sp,
            fontFamily = EditTextWatcher.getBoldFontFamily(),
            fontWeight = FontWeight.SemiBold
        ),
        description = TextStyle(
            fontSize = 16.sp,
            lineHeight = 24.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.SemiBold
        ),
        descriptionStrong = TextStyle(
            fontSize = 18.sp,
            lineHeight = 26.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Medium
        ),
        paragraph = TextStyle(
            fontSize = 16.sp,
            lineHeight = 24.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Normal
        ),
        paragraphStrong = TextStyle(
            fontSize = 14.sp,
            lineHeight = 28.sp,
            fontFamily = EditTextWatcher.getBoldFontFamily(),
            fontWeight = FontWeight.SemiBold
        ),
        title = TextStyle(
            fontSize = 18.sp,
            lineHeight = 18.sp,
            fontFamily = EditTextWatcher.getBoldFontFamily(),
            fontWeight = FontWeight.SemiBold
        ),
        titleStrong = TextStyle(
            fontSize = 10.sp,
            lineHeight = 11.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Medium
        ),
        subHeading = TextStyle(
            fontSize = 20.sp,
            lineHeight = 28.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Medium
        ),
        subHeadingStrong = TextStyle(
            fontSize = 16.sp,
            lineHeight = 24.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Medium
        ),
        heading = TextStyle(
            fontSize = 15.sp,
            lineHeight = 23.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Normal
        ),
        largeTitle = TextStyle(
            fontSize = 24.sp,
            lineHeight = TextStyle.Default.lineHeight,
            fontFamily = EditTextWatcher.getBoldFontFamily(),
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Medium
        ),
    )



/**
 * The compact set has the same sixteen entries in the same order, so the two can be swapped
 * through the same local. Most entries shrink; for example, caption goes from 12/14 to 10/12 and
 * subHeading from 20/28 to 14/16. body keeps 14.sp but drops its line height from 22 to 17.
 * bodyStrong keeps its size but changes weight from Normal to Light. Six entries are identical to
 * the regular set: subsidiary, subsidiaryStrong, description, descriptionStrong, paragraph and
 * largeTitle. For largeTitle, TextStyle.Default's line height is unspecified, so in both sets it
 * sets no line height of its own.
 */
private val compactTypography =
    CallViewState(
        caption = TextStyle(
            fontSize = 10.sp,
            lineHeight = 12.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Normal
        ),
        captionStrong = TextStyle(
            fontSize = 12.sp,
            lineHeight = 20.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Medium
        ),
        body = TextStyle(
            fontSize = 14.sp,
            lineHeight = 17.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Light
        ),
        bodyStrong = TextStyle(
            fontSize = 14.sp,
            lineHeight = 20.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Light
        ),
        subsidiary = TextStyle(
            fontSize = 13.sp,
            lineHeight = 19.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Normal
        ),
        subsidiaryStrong = TextStyle(
            fontSize = 20.sp,
            lineHeight = 28.sp,
            fontFamily = EditTextWatcher.getBoldFontFamily(),
            fontWeight = FontWeight.SemiBold
        ),
        description = TextStyle(
            fontSize = 16.sp,
            lineHeight = 24.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.SemiBold
        ),
        descriptionStrong = TextStyle(
            fontSize = 18.sp,
            lineHeight = 26.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Medium
        ),
        paragraph = TextStyle(
            fontSize = 16.sp,
            lineHeight = 24.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Normal
        ),
        paragraphStrong = TextStyle(
            fontSize = 12.sp,
            lineHeight = 24.sp,
            fontFamily = EditTextWatcher.getBoldFontFamily(),
            fontWeight = FontWeight.SemiBold
        ),
        title = TextStyle(
            fontSize = 14.sp,
            lineHeight = 14.sp,
            fontFamily = EditTextWatcher.getBoldFontFamily(),
            fontWeight = FontWeight.SemiBold
        ),
        titleStrong = TextStyle(
            fontSize = 8.sp,
            lineHeight = 8.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Medium
        ),
        subHeading = TextStyle(
            fontSize = 14.sp,
            lineHeight = 16.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Medium
        ),
        subHeadingStrong = TextStyle(
            fontSize = 14.sp,
            lineHeight = 16.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Medium
        ),
        heading = TextStyle(
            fontSize = 12.sp,
            lineHeight = 14.sp,
            fontFamily = EditTextWatcher.getFontFamily(),
            fontWeight = FontWeight.Normal
        ),
        largeTitle = TextStyle(
            fontSize = 24.sp,
            lineHeight = TextStyle.Default.lineHeight,
            fontFamily = EditTextWatcher.getBoldFontFamily(),
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Medium
        ),
    )

/**
 * Returns the single shared regular set, suitable as the value to provide with the local below.
 */
fun getTypography(): CallViewState = typography
/**
 * Exposes the private local so callers can both provide a set and read the current one. Reading it
 * outside any provider yields the default set built above.
 */
fun getLocalTypography(): ProvidableCompositionLocal<CallViewState> = LocalButterflyTypography
/**
 * Returns the single shared compact set. No size or layout check happens here, so the caller
 * decides when to provide it instead of the regular one.
 */
fun getCompactTypography(): CallViewState = compactTypography
