package app.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * Dimension sets for the app theme: a large set, a smaller set and an all-zero fallback used as
 * the CompositionLocal default. (ThemeDimensions.java holds the same sets as compiled Java, which
 * javac cannot build: it calls Dp's mangled constructor.)
 */
object ThemeDimensions {

    private fun zeroDimensions(): ButterflyDimensions {
        val zero = 0.dp
        return ButterflyDimensions(
            SpacingDimensions(zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero),
            ButtonDimensions(zero),
            ChipDimensions(zero),
            IconButtonDimensions(zero, zero),
            IconSizeDimensions(zero, zero, zero, zero, zero, zero),
            DividerDimensions(zero),
            ElevationDimensions(zero, zero, zero, zero, zero, zero),
            IncomingCallDimensions(
                zero, zero, zero, zero, zero, zero, zero, DpSize(zero, zero), zero, zero, zero, zero,
                zero, zero, zero, zero, zero, zero, zero
            )
        )
    }

    // Falls back to all-zero dimensions when nothing is provided
    @JvmStatic
    val LocalDimensions: ProvidableCompositionLocal<ButterflyDimensions> = staticCompositionLocalOf { zeroDimensions() }

    private val spacing = SpacingDimensions(
        2.dp, 4.dp, 8.dp, 12.dp, 16.dp, 20.dp, 24.dp, 32.dp, 40.dp, 48.dp, 56.dp, 64.dp, 68.dp, 72.dp, 80.dp, 96.dp
    )

    @JvmStatic
    val LargeDimensions = ButterflyDimensions(
        spacing,
        ButtonDimensions(40.dp),
        ChipDimensions(32.dp),
        IconButtonDimensions(40.dp, 20.dp),
        IconSizeDimensions(24.dp, 12.dp, 18.dp, 36.dp, 48.dp, 92.dp),
        DividerDimensions(1.dp),
        ElevationDimensions(0.dp, 1.dp, 3.dp, 6.dp, 8.dp, 12.dp),
        IncomingCallDimensions(
            30.dp, 28.dp, 24.dp, 48.dp, 46.dp, 92.dp, 60.dp, DpSize(83.dp, 130.dp), 40.dp, 12.dp,
            25.dp, 18.dp, 100.dp, 50.dp, 31.dp, 30.dp, 24.dp, 14.dp, 450.dp
        )
    )

    // Only the incoming call group differs from the large set.
    @JvmStatic
    val SmallDimensions = LargeDimensions.copy(
        incomingCall = IncomingCallDimensions(
            16.dp, 16.dp, 24.dp, 35.dp, 30.dp, 76.dp, 40.dp, DpSize(55.dp, 86.dp), 28.dp, 8.dp,
            14.dp, 8.dp, 90.dp, 45.dp, 28.dp, 27.dp, 21.dp, 12.dp, 450.dp
        )
    )
}
