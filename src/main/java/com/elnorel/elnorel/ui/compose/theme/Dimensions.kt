/*
 * Defines two dp size sets, regular and compact, and a composition local that defaults to all
 * zeros. ButterflyTheme provides CompactDimensions when the screen height is under 720dp and
 * RegularDimensions otherwise.
 */
package com.elnorel.elnorel.ui.compose.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * homeButtonVerticalSpacing is 450dp in both sets, so unlike the other sizes it does not shrink on
 * compact screens.
 */
val RegularDimensions = ButterflyDimensions(
    values = DimensionValues(
        iconNormal = 30.dp,
        iconLarge = 28.dp,
        iconSmall = 24.dp,
        iconXLarge = 52.dp,
        iconXXLarge = 46.dp,
        buttonHeight = 92.dp,
        radio = 60.dp,
        lockButton = DpSize(83.dp, 130.dp),
        notificationBadge = 40.dp,
        // Auth
        authPadding = 12.dp,
        authHeadlineSpacing = 25.dp,
        authSpacing = 18.dp,
        // Home
        homeButtonHeight = 100.dp,
        homeButtonHorizontalSpacing = 50.dp,
        homeButtonVerticalSpacing = 450.dp
    )
)

/**
 * Most sizes are scaled down from the regular set; for example, buttonHeight goes from 92 to 76
 * and lockButton from 83x130 to 55x86. iconSmall stays 24dp in both sets.
 */
val CompactDimensions = ButterflyDimensions(
    values = DimensionValues(
        iconNormal = 16.dp,
        iconLarge = 16.dp,
        iconSmall = 24.dp,
        iconXLarge = 35.dp,
        iconXXLarge = 30.dp,
        buttonHeight = 76.dp,
        radio = 40.dp,
        lockButton = DpSize(55.dp, 86.dp),
        notificationBadge = 28.dp,
        // Auth
        authPadding = 8.dp,
        authHeadlineSpacing = 14.dp,
        authSpacing = 8.dp,
        // Home
        homeButtonHeight = 76.dp,
        homeButtonHorizontalSpacing = 38.dp,
        homeButtonVerticalSpacing = 450.dp
    )
)

val LocalButterflyDimensions = staticCompositionLocalOf {
    // The arguments are positional, so their order must match the DimensionValues constructor: 15
    // values, with the eighth being the DpSize for lockButton.
    ButterflyDimensions(
        values = DimensionValues(
            0.dp,
            0.dp,
            0.dp,
            0.dp,
            0.dp,
            0.dp,
            0.dp,
            DpSize(0.dp, 0.dp),
            0.dp,
            0.dp,
            0.dp,
            0.dp,
            0.dp,
            0.dp,
            0.dp
        )
    )
}
