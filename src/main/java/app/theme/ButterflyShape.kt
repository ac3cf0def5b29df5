/*
 * Bundles one corner shape per kind of UI element, so a theme can swap all of them at once as a
 * single value.
 */
package app.theme

import androidx.compose.ui.graphics.Shape

data class ButterflyShape(
    val alertDialog: Shape,
    val bottomSheet: Shape,
    val button: Shape,
    val card: Shape,
    val searchBar: Shape,
    val chip: Shape,
    val menu: Shape,
    val swipeBar: Shape,
    val textInput: Shape,
    val component: Shape,
    val roundedButton: Shape,
    val shape24Dp: Shape,
    val roundedComponent: Shape,
    val lockButton: Shape,
    val small: Shape
)
