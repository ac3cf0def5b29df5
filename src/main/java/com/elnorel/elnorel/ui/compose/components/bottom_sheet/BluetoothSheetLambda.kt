/*
 * Renders BluetoothDisclaimerView for Channel.Default with false and three no-op callbacks.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.runtime.Composable
import bluetooth.Channel

private val bluetoothSheetLambda: @Composable () -> Unit =
    { BluetoothDisclaimerView(Channel.Default, false, {}, {}, {}) }
