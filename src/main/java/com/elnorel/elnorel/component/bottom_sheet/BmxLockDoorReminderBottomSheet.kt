/*
 * Shows a modal bottom sheet reminding the user to lock the door, wrapped in the app theme. The
 * sheet starts hidden, animates open once when first composed, and a ten-second timer also closes
 * it. LockDoorView draws the content and reports close, confirm and don't-remind taps. The outer
 * function routes each of those taps, and the timer, through one dismiss step that hides the sheet
 * before calling onDismiss.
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
import app.theme.AppTheme
import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxButton
import bottomsheet.BmxReusableModalBottomSheetLayout
import bottomsheet.LockDoorReminderComposables
import com.elnorel.elnorel.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onDontRemind runs only for the don't-remind button. onDismiss runs after the sheet has finished
 * hiding, whether a button or the timeout closed it.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BmxLockDoorReminderBottomSheet(
    onDontRemind: () -> Unit = {  },
    onDismiss: () -> Unit = {  }
) {
    AppTheme {

        // With skipHalfExpanded the sheet moves only between hidden and fully expanded. Starting
        // Hidden lets show() animate it into view.
        val sheetState = rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true
        )

        val coroutineScope = rememberCoroutineScope()

        // hide() suspends until the hide animation ends, so onDismiss runs only once the sheet is
        // off screen. The lambda returns the launched Job, which every caller ignores.
        val dismissDialog = {
            coroutineScope.launch {
                sheetState.hide()
                onDismiss.invoke()
            }
        }

        // Show the sheet, then close it automatically after ten seconds.
        LaunchedEffect(key1 = Unit, block = {
            coroutineScope.launch {
                sheetState.show()
            }
           delay(10000)
           dismissDialog.invoke()
        })

        BmxReusableModalBottomSheetLayout(
            state = sheetState,
            sheetContent = {
                LockDoorView(
                    onClose = {
                        dismissDialog.invoke()
                    },
                    onConfirm = {
                        dismissDialog.invoke()
                    },
                    onDontRemind = {
                        onDontRemind.invoke()
                        dismissDialog.invoke()
                    }
                )
            },
            content = LockDoorReminderComposables.emptyContentLambda

        )

    }
}

@Composable
internal fun LockDoorView(
    onClose: () -> Unit,
    onConfirm: () -> Unit,
    onDontRemind: () -> Unit
) {
    // The column aligns children to the start, but each text and button below overrides this with
    // its own centered alignment.
    Column(
        modifier = Modifier
            .background(ButterflyThemeAccessor.colors.background.bottomSheet)
            .fillMaxWidth()
            .padding(
                start = 32.dp,
                top = 16.dp,
                end = 32.dp,
                bottom = 32.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(1.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted spacer takes all free width, pushing the close icon to the row's end.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(
                onClick = {
                    onClose.invoke()
                },
                content = LockDoorReminderComposables.closeIconLambda
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            text = stringResource(id = R.string.bluetooth_bottom_sheet_lock_door_reminder),
            textAlign = TextAlign.Center,
            color = ButterflyThemeAccessor.colors.textPrimary,
            style = ButterflyThemeAccessor.typography.title
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            text = stringResource(id = R.string.bluetooth_bottom_sheet_lock_door_reminder_desc),
            textAlign = TextAlign.Center,
            color = ButterflyThemeAccessor.colors.textSecondary,
            style = ButterflyThemeAccessor.typography.body
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Confirm only closes the sheet; the outer function passes no separate confirm action to
        // callers.
        BmxButton(
            text = stringResource(id = R.string.confirm_dialog_ok),
            modifier = Modifier
                .padding(
                    top = 16.dp,
                    end = 8.dp
                )
                .align(Alignment.CenterHorizontally),
            onClick = {
                onConfirm.invoke()
            }
        )
        Spacer(modifier = Modifier.height(16.dp))
        // With no elevation and a transparent background, this button looks like plain text below
        // the confirm button.
        Button(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            elevation = null,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent
            ),
            content = LockDoorReminderComposables.dontRemindButtonLambda,
            onClick = {
                onDontRemind.invoke()
            }
        )

        // This gap adds to the column's 32 dp bottom padding, leaving 78 dp below the last button.
        Spacer(modifier = Modifier.height(46.dp))

    }
}
