/*
 * Declares two font families built from bundled font resources. Each entry ties one weight and
 * style pair to a single font file, and Compose picks the entry that matches the weight and style
 * a text style asks for.
 */
package app.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.elnorel.elnorel.R

/**
 * Only Medium and SemiBold are bundled, each in normal and italic. A request for any other weight
 * is resolved by Compose's font matching to one of these four faces.
 */
val poppinsFamily = FontFamily(
    Font(
        resId = R.font.poppins_medium_source,
        weight = FontWeight.Medium,
        style = FontStyle.Normal,
    ),
    Font(
        resId = R.font.poppins_medium_italic_source,
        weight = FontWeight.Medium,
        style = FontStyle.Italic,
    ),
    Font(
        resId = R.font.poppins_semibold_source,
        weight = FontWeight.SemiBold,
        style = FontStyle.Normal,
    ),
    Font(
        resId = R.font.poppins_semibold_italic_source,
        weight = FontWeight.SemiBold,
        style = FontStyle.Italic,
    ),
)

/**
 * Inter covers Light, Normal, Medium and SemiBold weights. Unlike the other three, SemiBold has no
 * italic entry here.
 */
val interFamily = FontFamily(
    Font(
        resId = R.font.inter_light_source,
        weight = FontWeight.Light,
        style = FontStyle.Normal,
    ),
    Font(
        resId = R.font.inter_light_italic_source,
        weight = FontWeight.Light,
        style = FontStyle.Italic,
    ),
    Font(
        resId = R.font.inter_medium_source,
        weight = FontWeight.Medium,
        style = FontStyle.Normal,
    ),
    Font(
        resId = R.font.inter_medium_italic_source,
        weight = FontWeight.Medium,
        style = FontStyle.Italic,
    ),
    Font(
        resId = R.font.inter_semibold_source,
        weight = FontWeight.SemiBold,
        style = FontStyle.Normal,
    ),
    Font(
        resId = R.font.inter_regular_source,
        weight = FontWeight.Normal,
        style = FontStyle.Normal,
    ),
    Font(
        resId = R.font.inter_regular_italic_source,
        weight = FontWeight.Normal,
        style = FontStyle.Italic,
    ),
)
