/*
 * Supplies three ready-made composable slot lambdas for a Bluetooth bottom sheet: a close icon,
 * the "maybe later" button text, and the Bluetooth disclaimer sheet body. Each lambda only calls
 * one private drawing function, so callers can pass the slots by reference without writing the
 * content themselves.
 */
package bottomsheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.BluetoothDisclaimerView

import yale.ble.BluetoothState
import app.theme.ButterflyThemeAccessor

object BluetoothBottomSheetLambdas {
    val iconSlot: @Composable () -> Unit =
        {
            drawIcon()
        }

    val buttonTextSlot: @Composable RowScope.() -> Unit =
        {
            drawButtonText()
        }

    val sheetSlot: @Composable () -> Unit =
        {
            drawBluetoothSheet()
        }

    @Composable
    private fun drawButtonText() {
        Text(
            text = stringResource(id = R.string.bluetooth_bottom_sheet_button_maybe_later),
            color = ButterflyThemeAccessor.colors.primary
        )
    }

    @Composable
    private fun drawIcon() {
        // The description is null, so accessibility services treat the icon as decorative and do
        // not announce it.
        Icon(
            painter = painterResource(R.drawable.ic_close_x_bmx),
            contentDescription = null,
            tint = ButterflyThemeAccessor.colors.surface
        )
    }

    @Composable
    private fun drawBluetoothSheet() {
        // The disclaimer always shows the permission-not-granted state, marked not required, and
        // all three callbacks do nothing, so its buttons have no effect from here.
        BluetoothDisclaimerView(
            bleState = BluetoothState.BluetoothPermissionNotGranted,
            required = false,
            onBack = {},
            onEnable = {},
            onConfirm = {}
        )
    }
}
