/*
 * Defines one corner-shape set, which ButterflyTheme provides on every screen size and in both
 * color modes, and a composition local that falls back to square corners.
 */
package com.elnorel.elnorel.ui.compose.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

/**
 * iconNormal uses an integer percentage, so 50 gives round ends at any size, while the others use
 * fixed dp radii. Compose scales down radii such as 107.dp when they exceed the shape's own size.
 */
val DefaultShapes = ButterflyShapes(
    iconNormal = RoundedCornerShape(50),
    iconLarge = RoundedCornerShape(100.dp),
    iconSmall = RoundedCornerShape(24.dp),
    iconXLarge = RoundedCornerShape(107.dp),
    iconXXLarge = RoundedCornerShape(30.dp),
    authCard = RoundedCornerShape(10.dp)
)

/**
 * This is used only without a ButterflyTheme above the reader, and then every shape has sharp
 * square corners.
 */
val LocalButterflyShape = staticCompositionLocalOf {
    ButterflyShapes(
        iconNormal = RoundedCornerShape(ZeroCornerSize),
        iconLarge = RoundedCornerShape(ZeroCornerSize),
        iconSmall = RoundedCornerShape(ZeroCornerSize),
        iconXLarge = RoundedCornerShape(ZeroCornerSize),
        iconXXLarge = RoundedCornerShape(ZeroCornerSize),
        authCard = RoundedCornerShape(ZeroCornerSize)
    )
}
