/*
 * Renders the away-message editor as a stateless screen. It draws only from AwayMessageState and
 * reports user intent as AwayMessageAction values through onAction. Typing emits TextChanged.
 * Saving emits SaveClicked with state.message, so the owner must fold each TextChanged back into
 * state for the field and the saved text to match. Back navigation uses its own callback, and both
 * callbacks default to no-ops.
 */
package com.elnorel.elnorel.feature.account.away_message

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.BmxActivityIndicatorPopup
import com.fullstory.compose.fsMask

import app.theme.ButterflyThemeAccessor
import ui.textfield.BmxMultiLineTextField
import app.ui.button.BmxButton
import component.header.BmxDetailsActionHeader
import component.header.BackAction
import awaymessage.AwayMessageState

@Composable
fun AwayMessageScreen(
    state: AwayMessageState,
    modifier: Modifier = Modifier,
    onAction: (AwayMessageAction) -> Unit = ::noOpAction,
    onBackClick: () -> Unit = ::noOpCallback,
) {
    // Captured during composition because the save click handler runs outside composition and
    // receives the focus manager as a parameter instead.
    val focusManager = LocalFocusManager.current
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ButterflyThemeAccessor.colors.background.primary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BmxDetailsActionHeader(
            title = stringResource(R.string.away_message_title),
            color = ButterflyThemeAccessor.colors.background.topBar,
            leadingAction = BackAction(onBackClick),
        )
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.away_message_description),
                color = ButterflyThemeAccessor.colors.text.secondary,
                style = ButterflyThemeAccessor.typography.body1,
            )
            Spacer(modifier = Modifier.height(32.dp))
            // The field shows state.message, not its own buffer, so typed text appears only after
            // the state holder applies the TextChanged action and recomposes.
            BmxMultiLineTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(228.dp)
                    .fsMask(),
                value = state.message,
                onValueChange = { notifyTextChanged(onAction, it) },
                placeholder = stringResource(R.string.away_message_hint),
                maxLength = 100,
                textStyle = ButterflyThemeAccessor.typography.body.copy(color = ButterflyThemeAccessor.colors.text.primary),
            )
            Spacer(modifier = Modifier.height(40.dp))
            // Enablement comes entirely from state.canSave, so the rule for when a message may be
            // saved lives with the state holder, not in this screen.
            BmxButton(
                text = stringResource(R.string.away_message_save),
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                enabled = state.canSave,
                contentPadding = PaddingValues(horizontal = 32.dp, vertical = 11.dp),
                onClick = { onSaveClicked(focusManager, onAction, state) },
            )
        }
    }
    // Composed after the Column, so the popup draws over the screen. Dismissing it sends
    // CancelClicked, and retrying a failed save resends the current message.
    BmxActivityIndicatorPopup(
        action = state.dialogState,
        onDismiss = { onCancelClicked(onAction) },
        onRetry = { onPopupConfirmed(onAction, state) },
    )
}

private fun notifyTextChanged(
    onAction: (AwayMessageAction) -> Unit,
    message: String,
) {
    onAction(AwayMessageAction.TextChanged(message))
}

/**
 * Reads the message from state rather than the field, so it saves whatever the holder last
 * accepted.
 */
private fun onSaveClicked(
    focusManager: FocusManager,
    onAction: (AwayMessageAction) -> Unit,
    state: AwayMessageState,
) {
    // Focus is cleared before the action is sent, so the text field is no longer focused when the
    // save request goes out.
    focusManager.clearFocus()
    onAction(AwayMessageAction.SaveClicked(state.message))
}

private fun onCancelClicked(onAction: (AwayMessageAction) -> Unit) {
    onAction(AwayMessageAction.CancelClicked)
}

/**
 * Sends the same SaveClicked action as the button, so the state holder cannot tell a retry apart
 * from a first save.
 */
private fun onPopupConfirmed(
    onAction: (AwayMessageAction) -> Unit,
    state: AwayMessageState,
) {
    onAction(AwayMessageAction.SaveClicked(state.message))
}

/**
 * Default for onBackClick, so back presses do nothing unless a handler is passed.
 */
private fun noOpCallback() {}

/**
 * Default for onAction, which drops every event, including text changes, so the field cannot
 * change its value.
 */
private fun noOpAction(action: AwayMessageAction) {}
