/*
 * Bundles the text, border and background colors of intercom activity screens as one immutable
 * value.
 */
package app.theme

import androidx.compose.ui.graphics.Color

data class IntercomActivityColors(
    val title: Color,
    val description: Color,
    val dateTime: Color,
    val imgBorder: Color,
    val background: Color,
    val itemBackground: Color,
    val detailsDescription: Color,
)
