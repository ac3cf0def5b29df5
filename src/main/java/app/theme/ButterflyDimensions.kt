package app.theme

import androidx.compose.ui.unit.Dp

/**
 * App-wide dimensional system.
 *
 * Props are fully immutable. For variants, copy the [ButterflyDimensions] with a different
 * sub-dimension or construct a sibling instance.
 */
data class ButterflyDimensions(
    val spacing: SpacingDimensions,
    val button: ButtonDimensions,
    val chip: ChipDimensions,
    val iconButton: IconButtonDimensions,
    val iconSize: IconSizeDimensions,
    val divider: DividerDimensions,
    val elevation: ElevationDimensions,
    val incomingCall: IncomingCallDimensions,
) {
    /** The icon sizes as the home tab's shortcuts name them. */
    val icon: IconSizeDimensions get() = iconSize

    /** Border widths, as the account details screen names them: the divider's. */
    val border: DividerDimensions get() = divider

    /** A bottom sheet's padding and the space between its rows. */
    val sheet: SheetDimensions get() = SheetDimensions(spacing = spacing.medium, verticalPadding = spacing.large)
}

data class SheetDimensions(
    val spacing: Dp,
    val verticalPadding: Dp,
)
