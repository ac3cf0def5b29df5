/*
 * Renders the Compose sheet for managing door PINs. It draws everything from a LorraDorState and
 * reports every user action upward as a LorraDorEvent through onEvent, keeping no state of its
 * own. The nullable useOneForAllDoors picks the layout. When true, it shows the six-digit field
 * with an unselected "keep separate" option below it. When false, it shows a warning, both options
 * with "keep separate" selected above the fields, and both PIN fields. When null, it shows a
 * read-only, selected "one PIN" item. A LorraDorModalBottomSheetContainer is composed beside the
 * main column with the same state and callbacks.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.my_pin.bottom_sheets.manage_pin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.my_pin.bottom_sheets.manage_pin.bottom_sheets.LorraDorModalBottomSheetContainer
import com.elnorel.elnorel.ui.account_preferences.screens.my_pin.bottom_sheets.manage_pin.components.fourDigitPinTextField
import com.elnorel.elnorel.ui.account_preferences.screens.my_pin.bottom_sheets.manage_pin.components.sixDigitPinTextField
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsActionHeader
import com.elnorel.elnorel.ui.compose.components.header.CloseAction
import com.elnorel.elnorel.ui.compose.components.radio.BmxRadioItem
import com.elnorel.elnorel.ui.compose.components.radio.BmxRadioItemReadOnly

import lorrador.LorraDorEvent
import pin.state.LorraDorState

import theme.AppTheme
import theme.WarningIconColor

/**
 * Each button and radio click clears focus before it calls back, so a focused PIN field gives up
 * focus before the resulting state change alters the layout. PIN text changes are forwarded
 * without clearing focus, so typing is not interrupted.
 */
@Composable
fun LorraDorBottomSheet(
    state: LorraDorState,
    modifier: Modifier = Modifier,
    onEvent: (LorraDorEvent) -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    // Both locals are read once per composition and captured by the click lambdas and PIN fields
    // below.
    val localFocusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    Column(
        modifier = modifier.background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header sits outside the scrolling column, so the close action stays visible while
        // the content scrolls.
        BmxDetailsActionHeader(
            text = stringResource(id = R.string.my_access_manage_pin),
            action = CloseAction(
                onClick = {
                    localFocusManager.clearFocus()
                    onDismiss()
                }
            ),
        )

        // Only this inner column scrolls, which keeps long layouts, such as the separate-PIN mode
        // with the warning and two fields, reachable on short screens.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Because useOneForAllDoors is a Boolean?, the explicit `== false` check shows the
            // warning only in separate mode; both null and true skip it.
            when {
                state.useOneForAllDoors == false -> {
                    WarningMessage(
                        text = stringResource(id = R.string.manage_pin_warning_message),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            Column(
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A non-null choice means the user may switch modes, so interactive radio items
                // are shown. Null falls to the read-only branch.
                if (state.useOneForAllDoors != null) {
                    BmxRadioItem(
                        title = stringResource(id = R.string.manage_pin_use_one_pin_for_all_doors),
                        modifier = Modifier.fillMaxWidth(),
                        description = stringResource(id = R.string.manage_pin_use_one_pin_for_all_doors_description),
                        isSelected = state.useOneForAllDoors == true,
                        onClick = {
                            localFocusManager.clearFocus()
                            onEvent(LorraDorEvent.UseOnePinForAllDoors(isSelected = true))
                        }
                    )
                    // In separate mode, "keep separate" is drawn directly under "one PIN" and
                    // hard-coded as selected, since this branch only runs when the value is false.
                    // In one-PIN mode, the same option is drawn instead after the six-digit field,
                    // so its position depends on the mode.
                    if (state.useOneForAllDoors == false) {
                        Spacer(modifier = Modifier.height(40.dp))
                        BmxRadioItem(
                            title = stringResource(id = R.string.manage_pin_keep_my_pins_separate),
                            modifier = Modifier.fillMaxWidth(),
                            description = stringResource(id = R.string.manage_pin__keep_my_pins_separate_description),
                            isSelected = true,
                            onClick = {
                                localFocusManager.clearFocus()
                                onEvent(LorraDorEvent.UseOnePinForAllDoors(isSelected = false))
                            }
                        )
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                } else {
                    // With no choice available, "one PIN for all doors" is shown as selected and
                    // cannot be changed, and no "keep separate" option is offered anywhere on the
                    // sheet.
                    BmxRadioItemReadOnly(
                        title = stringResource(id = R.string.manage_pin_use_one_pin_for_all_doors),
                        modifier = Modifier.fillMaxWidth(),
                        description = stringResource(id = R.string.manage_pin_use_one_pin_for_all_doors_description),
                        isSelected = true,
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                }
                // The four-digit field needs both a value in state and separate mode. In one-PIN
                // or null mode it is hidden even if state holds a four-digit PIN.
                if (state.fourDigitPin != null && state.useOneForAllDoors == false) {
                    fourDigitPinTextField(
                        value = state.fourDigitPin.value,
                        error = state.fourDigitPin.status,
                        onValueChange = { onEvent(LorraDorEvent.FourDigitPinChanged(pin = it)) },
                        keyboardController = keyboardController
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                }
                // The six-digit field depends only on whether state carries it, not on the mode.
                // Clearing the field raises its own SixDigitPinCleared event, separate from
                // ordinary text changes.
                if (state.sixDigitPin != null) {
                    sixDigitPinTextField(
                        value = state.sixDigitPin.value,
                        error = state.sixDigitPin.status,
                        onValueChange = { onEvent(LorraDorEvent.SixDigitPinChanged(pin = it)) },
                        keyboardController = keyboardController,
                        onTextFieldCleared = { onEvent(LorraDorEvent.SixDigitPinCleared) }
                    )
                }
                // This is the one-PIN counterpart of the separate-mode block above. Picking this
                // unselected option sends UseOnePinForAllDoors with isSelected = false.
                if (state.useOneForAllDoors == true) {
                    Spacer(modifier = Modifier.height(40.dp))
                    BmxRadioItem(
                        title = stringResource(id = R.string.manage_pin_keep_my_pins_separate),
                        modifier = Modifier.fillMaxWidth(),
                        description = stringResource(id = R.string.manage_pin__keep_my_pins_separate_description),
                        isSelected = false,
                        onClick = {
                            localFocusManager.clearFocus()
                            onEvent(
                                LorraDorEvent.UseOnePinForAllDoors(
                                    isSelected = false,
                                )
                            )
                        }
                    )
                }
                Spacer(modifier = Modifier.height(40.dp))
                // Whether saving is allowed is decided entirely by state.isSaveEnabled(). The
                // button only raises Save and leaves validation and persistence to whoever handles
                // onEvent.
                BmxButton(
                    text = stringResource(id = R.string.manage_pin_save),
                    modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                    enabled = state.isSaveEnabled(),
                    contentPadding = PaddingValues(
                        horizontal = 32.dp,
                        vertical = 10.dp,
                    ),
                    onClick = {
                        localFocusManager.clearFocus()
                        onEvent(LorraDorEvent.Save)
                    }
                )
            }
        }
    }

    // Because it receives the same state, onEvent and onDismiss, anything raised from it flows
    // through the same handlers as the sheet's own controls.
    LorraDorModalBottomSheetContainer(
        state = state,
        onEvent = onEvent,
        onDismiss = onDismiss,
    )
}

/**
 * Shows a warning banner made of an icon followed by a message, stretched by the caller to full
 * width.
 */
@Composable
private fun WarningMessage(
    text: String,
    modifier: Modifier = Modifier,
) {
    // The background is applied before the padding, so the warning colour also fills the 24 dp by
    // 20 dp padded margin around the content.
    Row(
        modifier = modifier
            .background(AppTheme.colors.warningBackground)
            .padding(
                horizontal = 24.dp,
                vertical = 20.dp,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription leaves the icon out of accessibility announcements, so the
        // text alone carries the message.
        Icon(
            painter = painterResource(id = R.drawable.ic_exclamation_circle),
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = WarningIconColor
        )
        // Keeps a fixed 16 dp gap so the text starts clear of the 28 dp icon.
        Spacer(modifier = Modifier.width(16.dp))
        Text(
            text = text,
            color = AppTheme.colors.warningText,
            style = AppTheme.typography.body,
        )
    }
}
