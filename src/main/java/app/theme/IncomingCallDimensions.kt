/*
 * Groups the spacing and size values for the incoming call layout as one immutable value, covering
 * the header, call info, buttons, front camera and lock. frontCameraSize is the only member
 * holding both width and height; every other member is a single Dp.
 */
package app.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize

data class IncomingCallDimensions(
    val headerPaddingTop: Dp,
    val headerPaddingBottom: Dp,
    val horizontalPadding: Dp,
    val unlockButtonHeight: Dp,
    val bottomPadding: Dp,
    val callInfoHeight: Dp,
    val roundedButtonSize: Dp,
    val frontCameraSize: DpSize,
    val frontCameraIconSize: Dp,
    val frontCameraHorizontalPadding: Dp,
    val frontCameraVerticalPadding: Dp,
    val frontCameraBottomSpace: Dp,
    val lockWidth: Dp,
    val lockHeight: Dp,
    val lockIconWidth: Dp,
    val lockIconHeight: Dp,
    val lockArrowIconWidth: Dp,
    val lockArrowIconHeight: Dp,
    val maxSwipeToUnlockWidgetWidth: Dp,
)
