/*
 * Provides two sets of ButterflyShape values: rounded defaults exposed through shapes, and an
 * all-square set that localShapes falls back to when a composition reads it with no provider
 * above. Without a provider higher in the tree, components that read localShapes get square
 * corners rather than the defaults.
 */
package app.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

object ShapeDefaults {

    /**
     * This is a static local, so replacing the provided value recomposes everything under the
     * provider instead of only tracking the composables that read it.
     */
    @JvmStatic
    val localShapes: ProvidableCompositionLocal<ButterflyShape> = staticCompositionLocalOf { createZeroShapes() }

    /**
     * An integer argument is a percentage of the shape's smaller side, so 50 on a 40dp-tall button
     * gives 20dp corners, a pill shape. A dp argument is a fixed radius.
     */
    private val defaultShapes = ButterflyShape(
        alertDialog = RoundedCornerShape(28.dp),
        bottomSheet = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp, bottomEnd = 0.dp, bottomStart = 0.dp),
        button = RoundedCornerShape(50),
        card = RoundedCornerShape(20.dp),
        searchBar = RoundedCornerShape(50),
        chip = RoundedCornerShape(8.dp),
        menu = RoundedCornerShape(20.dp),
        swipeBar = RoundedCornerShape(50),
        textInput = RoundedCornerShape(8.dp),
        component = RoundedCornerShape(50),
        roundedButton = RoundedCornerShape(100.dp),
        shape24Dp = RoundedCornerShape(24.dp),
        roundedComponent = RoundedCornerShape(107.dp),
        lockButton = RoundedCornerShape(30.dp),
        small = RoundedCornerShape(10.dp)
    )
    /**
     * Returns the same shared instance on every read, not a fresh copy.
     */
    val shapes
        get() = defaultShapes

    private fun createZeroShapes() = ButterflyShape(
        alertDialog = RoundedCornerShape(ZeroCornerSize),
        bottomSheet = RoundedCornerShape(ZeroCornerSize),
        button = RoundedCornerShape(ZeroCornerSize),
        card = RoundedCornerShape(ZeroCornerSize),
        searchBar = RoundedCornerShape(ZeroCornerSize),
        chip = RoundedCornerShape(ZeroCornerSize),
        menu = RoundedCornerShape(ZeroCornerSize),
        swipeBar = RoundedCornerShape(ZeroCornerSize),
        textInput = RoundedCornerShape(ZeroCornerSize),
        component = RoundedCornerShape(ZeroCornerSize),
        roundedButton =  RoundedCornerShape(ZeroCornerSize),
        shape24Dp = RoundedCornerShape(ZeroCornerSize),
        roundedComponent = RoundedCornerShape(ZeroCornerSize),
        lockButton = RoundedCornerShape(ZeroCornerSize),
        small =  RoundedCornerShape(ZeroCornerSize)
    )
}
