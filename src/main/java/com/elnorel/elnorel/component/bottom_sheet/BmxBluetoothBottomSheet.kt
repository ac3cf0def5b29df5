/*
 * Shows a Bluetooth notice as a modal bottom sheet, with its wording picked from a BluetoothState
 * and a required flag. BmxBluetoothBottomSheet holds the sheet state, shows it once when first
 * composed, and sends every user action through one hide-then-report step. BluetoothDisclaimerView
 * only lays out text and buttons and forwards clicks to the three callbacks it is given. The
 * enable path calls onDismiss before that step, while back and confirm only hide and then call
 * onAction.
 */
package com.elnorel.elnorel.component.bottom_sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.AppTheme
import theme.ThemeAccessor
import app.ui.button.BmxButton
import com.elnorel.elnorel.R
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import logging3.AppLogger
import yale.ble.BluetoothState

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BmxBluetoothBottomSheet(
    bleState: BluetoothState,
    required: Boolean,
    onDismiss: () -> Unit = {},
    onAction: () -> Unit = {},
) {
    AppTheme {
        // Sits inside the composable body, so it logs again on each recomposition, not once per
        // display.
        AppLogger.instance().logInfo("BluetoothPopupView", bleState.toString())
        // Starts hidden and skips the half-expanded stop, so show() moves straight to fully
        // expanded.
        val bottomSheetState = rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true
        )
        val coroutineScope = rememberCoroutineScope()
        // The constant key runs this effect only on first composition; recompositions do not
        // reopen the sheet.
        LaunchedEffect(true) {
            coroutineScope.launch {
                bottomSheetState.show()
            }
        }
        // Hides the sheet, then reports the action
        val dismissDialog = {
            // Started at once, even when the host has already dismissed the fragment and the scope
            // is cancelled, so onAction runs once the hide finishes or is cancelled.
            coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                // The finally block makes onAction run whether hide() completes, throws or is
                // cancelled.
                try {
                    bottomSheetState.hide()
                } finally {
                    onAction()
                }
            }
        }
        // The lambdas map by position to onBack, onEnable and onConfirm.
        BluetoothDisclaimerView(bleState,
            required,
            { dismissDialog() },
            {
                // onDismiss runs before the hide starts, so for the enable button both onDismiss
                // and, later, onAction are called.
                onDismiss()
                dismissDialog()
            },
            {
                dismissDialog()
            })
    }
}

/**
 * @param onBack Invoked to close the disclaimer
 * @param onEnable Invoked to enable Bluetooth on this device
 * @param onConfirm Invoked when the user confirms the bluetooth blocking error
 */
@Composable
internal fun BluetoothDisclaimerView(
    bleState: BluetoothState,
    required: Boolean,
    onBack: () -> Unit,
    onEnable: () -> Unit,
    onConfirm: () -> Unit
) {
    Column(
        modifier = Modifier
            .background(
                ThemeAccessor.colors.surfaceColors().background(),
                RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp)
            )
            .fillMaxWidth()
            .padding(start = 32.dp, end = 32.dp, top = 16.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
            // A full-width row whose weighted spacer pushes the close button to the trailing edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(1.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Spacer(modifier = Modifier.weight(1f))
                IconButton(onClick = onBack, modifier = Modifier) {
                }
            }



        Spacer(modifier = Modifier.height(16.dp))
        // Depends only on required, so bleState does not change the title.
        val title = if (required) {
            stringResource(R.string.bluetooth_bottom_sheet_required_title)
        } else {
            stringResource(R.string.bluetooth_bottom_sheet_bluetooth_disabled)
        }
        Text(
            text = title,
            color = ThemeAccessor.colors.textColors().primary(),
            style = ThemeAccessor.typography.title(),
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The branches are checked in order, so required wins: with required true and permission
        // not granted, the required message shows.
        val text = when {
            required -> stringResource(R.string.bluetooth_bottom_sheet_required_message)
            // Permission missing and not required asks the user to allow Bluetooth; any other
            // state asks to enable it.
            bleState == BluetoothState.BluetoothPermissionNotGranted -> stringResource(R.string.bluetooth_bottom_sheet_allow_bluetooth)
            else -> stringResource(R.string.bluetooth_bottom_sheet_enable_bluetooth)
        }
        Text(
            text = text,
            color = ThemeAccessor.colors.surfaceColors().content(),
            style = ThemeAccessor.typography.body(),
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(16.dp))
        // Enable button
        val buttonTitle =
            if (bleState == BluetoothState.BluetoothPermissionNotGranted) {
                stringResource(R.string.bluetooth_bottom_sheet_button_allow_bluetooth)
            } else {
                stringResource(R.string.confirm_dialog_ok)
            }
        // Centred within the column's start alignment; the minimum width keeps a short label such
        // as OK from giving a tiny button.
        BmxButton(
            text = buttonTitle,
            modifier = Modifier
                .padding(horizontal = 32.dp, vertical = 8.dp)
                .widthIn(min = 90.dp)
                .align(Alignment.CenterHorizontally),
            onClick = onEnable)

        // The extra confirm button exists only while permission is not granted; it calls
        // onConfirm.
        if (bleState == BluetoothState.BluetoothPermissionNotGranted) {
            Spacer(modifier = Modifier.height(16.dp))
            Button(
                onClick = onConfirm,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                elevation = null,
                colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent)
            ) {
            }
        }
        // Adds fixed space below the last button on top of the column's 32dp bottom padding.
        Spacer(modifier = Modifier.height(46.dp))
    }
}
