/*
 * Shows a Bluetooth prompt as a bottom sheet. BluetoothBottomSheet wraps the content in
 * ButterflyTheme and keeps a modal sheet state that starts hidden and is asked to show once, on
 * first composition. Every button goes through one dismiss step that hides the sheet before
 * calling onDismiss. BluetoothDisclaimerView draws the close icon, title, message, confirm button
 * and an optional maybe-later button, choosing texts from isRequired and from whether bleState
 * equals Channel.Unauthorized. Confirm runs the caller's onConfirm before dismissing, so onConfirm
 * always comes before onDismiss.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import a6.Channel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.components.button.ButterflyButton
import com.elnorel.elnorel.ui.compose.theme.ButterflyTheme
import kotlinx.coroutines.launch
import u7.AppTheme
import x8.Logger

@Composable
fun BluetoothBottomSheet(
    bleState: Channel,
    isRequired: Boolean,
    onConfirm: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    ButterflyTheme {
        // Passes the current bleState to Logger on every recomposition, not just once.
        Logger.instance.log("BluetoothPopupView", "$bleState")
        // With skipHalfExpanded set, the sheet moves straight between hidden and fully expanded,
        // with no half-open stop.
        val sheetState = rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true,
        )

        val coroutineScope = rememberCoroutineScope()

        // hide() suspends until the sheet has finished hiding, so onDismiss runs only afterwards.
        // Both calls run in the remembered scope, which is cancelled when this composable leaves
        // composition.
        val dismissDialog = {
            coroutineScope.launch {
                sheetState.hide()
                onDismiss()
            }
        }

        // The key true never changes, so show() is requested once each time this enters
        // composition, not on every recomposition.
        LaunchedEffect(true) {
            coroutineScope.launch {
                sheetState.show()
            }
        }

        // Close and maybe-later only dismiss. Confirm calls the caller's onConfirm first and then
        // dismisses.
        BluetoothDisclaimerView(
            bleState = bleState,
            isRequired = isRequired,
            onClose = {
                dismissDialog()
            },
            onConfirm = {
                onConfirm()
                dismissDialog()
            },
            onMaybeLater = {
                dismissDialog()
            }
        )
    }
}

/**
 * Stateless content of the sheet. It holds no state of its own and reports taps through the three
 * callbacks.
 */
@Composable
private fun BluetoothDisclaimerView(
    bleState: Channel,
    isRequired: Boolean,
    onClose: () -> Unit,
    onConfirm: () -> Unit,
    onMaybeLater: () -> Unit,
) {
    Column(
        modifier = Modifier
            .background(
                AppTheme.colors.neutral.surface,
                RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp)
            )
            .fillMaxWidth()
            .padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(1.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weighted spacer takes up the free width, which pushes the close button to the
            // end of the row.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(
                onClick = onClose,
                content = {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = AppTheme.colors.neutral.onSurfaceVariant
                    )
                }
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // The title depends only on isRequired, and bleState plays no part in it.
        val title = if (isRequired) {
            stringResource(id = R.string.bluetooth_bottom_sheet_required_title)
        } else {
            stringResource(id = R.string.bluetooth_bottom_sheet_bluetooth_disabled)
        }
        Text(
            text = title,
            color = AppTheme.colors.content.onSurface,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.headline,
        )

        Spacer(modifier = Modifier.height(16.dp))

        // isRequired wins over bleState. For example, isRequired true with Unauthorized gives the
        // required message, isRequired false with Unauthorized gives the allow message, and any
        // other state gives the enable message.
        val message = if (isRequired) {
            stringResource(id = R.string.bluetooth_bottom_sheet_required_message)
        } else if (bleState == Channel.Unauthorized) {
            stringResource(id = R.string.bluetooth_bottom_sheet_allow_bluetooth)
        } else {
            stringResource(id = R.string.bluetooth_bottom_sheet_enable_bluetooth)
        }
        Text(
            text = message,
            color = AppTheme.colors.neutral.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body,
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The label depends only on bleState, so a required sheet whose state is Unauthorized
        // still shows the allow-bluetooth label.
        val buttonText = if (bleState == Channel.Unauthorized) {
            stringResource(id = R.string.bluetooth_bottom_sheet_button_allow_bluetooth)
        } else {
            stringResource(id = R.string.confirm_dialog_ok)
        }
        ButterflyButton(
            text = buttonText,
            modifier = Modifier
                .padding(32.dp, 8.dp)
                .widthIn(90.dp)
                .align(Alignment.CenterHorizontally),
            onClick = onConfirm,
        )

        // Maybe-later is offered only for Unauthorized, and it gets a transparent background. In
        // every other state the sheet offers only the close icon and the confirm button.
        if (bleState == Channel.Unauthorized) {
            Spacer(modifier = Modifier.height(16.dp))
            Button(
                onClick = onMaybeLater,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.Transparent
                ),
                content = {
                    Text(
                        text = stringResource(id = R.string.bluetooth_bottom_sheet_maybe_later),
                        color = AppTheme.colors.primary,
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography.callout,
                    )
                }
            )
        }

        // Fixed space below the last button, added after the column's own 32 dp bottom padding.
        Spacer(modifier = Modifier.height(46.dp))
    }
}
