/*
 * Shows a modal bottom sheet reminding the user to lock the door. It opens when first composed and
 * closes itself after ten seconds unless a button closes it sooner. The outer composable owns the
 * sheet state and a coroutine scope, and every exit runs through one dismiss lambda that hides the
 * sheet and then calls onDismiss. The private view only lays out the content and passes its three
 * button clicks upward.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.components.button.PrimaryButton
import com.elnorel.elnorel.ui.compose.theme.Theme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppTheme

@Composable
fun LockDoorReminderBottomSheet(
    onDontRemind: () -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    Theme {
        // Starting Hidden lets show() animate the sheet in, and skipHalfExpanded makes show() open
        // the sheet fully with no half-height stop.
        val modalBottomSheetState = rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true
        )
        // Tied to this composable's lifetime, so coroutines launched from the click handlers are
        // cancelled if it leaves composition.
        val scope = rememberCoroutineScope()

        // hide() suspends until the hide animation ends, so onDismiss fires only after the sheet
        // is out of view; if the coroutine is cancelled first, onDismiss is not called.
        val dismissDialog = {
            scope.launch {
                modalBottomSheetState.hide()
                onDismiss()
            }
        }

        // Show the sheet, then close it automatically after 10 seconds
        LaunchedEffect(Unit) {
            // Launching show() separately means the ten-second count starts at once rather than
            // after the opening animation completes.
            scope.launch {
                modalBottomSheetState.show()
            }
            delay(10000)
            // This timer is not reset or stopped by button taps; only leaving composition cancels
            // the LaunchedEffect coroutine.
            dismissDialog()
        }

        // The body behind the sheet is empty. On the don't-remind path, onDontRemind runs
        // synchronously before dismissDialog launches, so the caller hears of that choice before
        // onDismiss arrives.
        ReusableModalBottomSheetLayout(
            sheetState = modalBottomSheetState,
            sheetContent = {
                LockDoorView(
                    onClose = {
                        dismissDialog()
                    },
                    onConfirm = {
                        dismissDialog()
                    },
                    onDontRemind = {
                        onDontRemind()
                        dismissDialog()
                    }
                )
            },
            content = {}
        )
    }
}

/**
 * Stateless layout. Close and OK lead to the same dismissal upstream, and the button labels come
 * from string resources.
 */
@Composable
private fun LockDoorView(
    onClose: () -> Unit,
    onConfirm: () -> Unit,
    onDontRemind: () -> Unit
) {
    Column(
        Modifier
            .background(AppTheme.colors.palette.background)
            .fillMaxWidth()
            .padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Icons
        Row(
            Modifier
                .fillMaxWidth()
                .padding(1.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted spacer takes all free width in the row, pushing the close button to the
            // right edge.
            Spacer(modifier = Modifier.weight(1f))

            IconButton(
                onClick = { onClose() },
                modifier = Modifier,
                content = {
                    Icon(
                        imageVector = ImageVector.vectorResource(id = R.drawable.ic_close_circle_24px),
                        contentDescription = "Close Icon",
                        tint = AppTheme.colors.palette.textPrimary
                    )
                }
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = stringResource(R.string.bluetooth_bottom_sheet_lock_door_reminder),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = AppTheme.colors.palette.textPrimary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.title
        )

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = stringResource(R.string.bluetooth_bottom_sheet_lock_door_reminder_desc),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = AppTheme.colors.palette.textSecondary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The end padding of 8dp shifts the centered button slightly left of the column's center.
        PrimaryButton(
            text = stringResource(R.string.confirm_dialog_ok),
            modifier = Modifier
                .padding(top = 16.dp, end = 8.dp)
                .align(Alignment.CenterHorizontally),
            onClick = { onConfirm() }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // A transparent background and null elevation make this button look like a plain text link
        // in the highlight color.
        Button(
            onClick = { onDontRemind() },
            modifier = Modifier.align(Alignment.CenterHorizontally),
            elevation = null,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent
            ),
            content = {
                Text(
                    text = stringResource(R.string.bluetooth_bottom_sheet_dont_remind_again),
                    color = AppTheme.colors.palette.highlight,
                    style = AppTheme.typography.button
                )
            }
        )

        // This spacer adds to the column's 32dp bottom padding, giving 78dp of blank space below
        // the last button.
        Spacer(modifier = Modifier.height(46.dp))
    }
}
