/*
 * Renders the PIN-management sheet from a LorraDorState and reports every user choice as a
 * LorraDorAction through onAction, never changing state itself. useOnePin has three cases. When it
 * is null, the one-PIN option is shown but cannot be selected. When it is false, a warning appears
 * along with both options and the four-digit field. When it is true, the one-PIN option is
 * checked, and the separate option moves below the six-digit field. Focus is cleared before each
 * radio change, the confirm button and the close action. A modal container is composed beside the
 * column with the same state and callback, and its onSaved closes the sheet.
 */
package jaldafen.sheet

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.my_pin.bottom_sheets.manage_pin.bottom_sheets.LorraDorModalBottomSheetContainer

import theme.ButterflyTheme
import app.theme.ColorPalette

import app.ui.button.BmxButton

import app.ui.radio.radioItem
import app.ui.radio.BmxRadioItemContent as radioItemContent

import component.header.CloseAction
import component.header.BmxDetailsActionHeader.singleActionHeader

import pin.components.FourDigitPinTextField as fourDigitPinTextField
import pin.components.SixDigitPinTextField as sixDigitPinTextField

import pin.state.LorraDorAction
import pin.state.LorraDorState

/**
 * Stateless: everything shown is read from state, and with the default callbacks every tap, edit
 * and close does nothing beyond clearing focus.
 */
@Composable
fun LorraDorBottomSheet(
    state: LorraDorState,
    modifier: Modifier = Modifier,
    onAction: (action: LorraDorAction) -> Unit = {},
    onClose: () -> Unit = {},
) {

    // Both are read once per composition so the click lambdas below can use them; the keyboard
    // controller may be null and is passed unchanged to both PIN fields.
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current

    // The header sits outside the scrolling column, so it stays fixed while the options, fields
    // and button scroll under it.
    Column(
        modifier = modifier.background(color = ButterflyTheme.colors.palette.sheetBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // HEADER
        singleActionHeader(
            title = stringResource(R.string.my_access_manage_pin),
            action = CloseAction(
                onClick = {
                    focusManager.clearFocus()
                    onClose()
                }
            )
        )

        // SCROLLABLE CONTENT
        Column(
            modifier = Modifier.verticalScroll(state = rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // WARNING PANEL
            if (state.useOnePin == false) {
                // Shown only when useOnePin is exactly false; a null useOnePin compares unequal to
                // false and hides the warning too.
                WarningMessage(
                    message = stringResource(R.string.manage_pin_warning_message),
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // CONTENT
            Column(
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // ONE FOR ALL OPTION
                if (state.useOnePin != null) {
                    // Checked only when useOnePin is true; tapping it sends ChangeUseOnePin(true)
                    // even when already checked, leaving the view model to ignore repeats.
                    radioItem(
                        title = stringResource(R.string.manage_pin_use_one_pin_for_all_doors),
                        modifier = Modifier.fillMaxWidth(),
                        caption = stringResource(R.string.manage_pin_use_one_pin_for_all_doors_description),
                        checked = state.useOnePin == true,
                        onCheckedChange = {
                            with(receiver = focusManager) { clearFocus() }
                            onAction(LorraDorAction.ChangeUseOnePin(true))
                        }
                    )
                    // In separate mode the separate option sits directly under the first one and
                    // is always checked. In one-PIN mode the same option is drawn further down
                    // instead, after the six-digit field.
                    if (state.useOnePin == false) {
                        Spacer(modifier = Modifier.height(40.dp))
                        radioItem(
                            title = stringResource(R.string.manage_pin_keep_my_pins_separate),
                            modifier = Modifier.fillMaxWidth(),
                            caption = stringResource(R.string.manage_pin__keep_my_pins_separate_description),
                            checked = true,
                            onCheckedChange = {
                                with(receiver = focusManager) { clearFocus() }
                                onAction(LorraDorAction.ChangeUseOnePin(false))
                            }
                        )
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                }
                else {
                    // With useOnePin null, the option is rendered as plain content with no checked
                    // state and no callback, so the mode cannot be switched from here.
                    radioItemContent(
                        title = stringResource(R.string.manage_pin_use_one_pin_for_all_doors),
                        modifier = Modifier.fillMaxWidth(),
                        caption = stringResource(R.string.manage_pin_use_one_pin_for_all_doors_description),
                        enabled = true,
                    )
                    // Both branches end with the same 20 dp gap, so the fields below start at the
                    // same offset whichever option layout is shown.
                    Spacer(modifier = Modifier.height(20.dp))
                }

                // FOUR-DIGIT PIN
                state.fourDigitPin?.let {
                    // The four-digit field needs both a non-null fourDigitPin and separate mode;
                    // in one-PIN mode, or with useOnePin null, it stays hidden even if the state
                    // carries a value.
                    if (state.useOnePin == false) {
                        fourDigitPinTextField(
                            value = it.value,
                            onValueChanged = { onAction(LorraDorAction.EditFourDigitPin(value = it)) },
                            status = it.status,
                            keyboardController = keyboard,
                        )
                        // The gap is added only together with the field, so one-PIN mode has no
                        // empty space above the six-digit field.
                        Spacer(modifier = Modifier.height(32.dp))
                    }
                }

                // PIN
                state.sixDigitPin?.let {
                    // The field's random-PIN button sends Save (the view model draws a random PIN),
                    // while the button below sends Confirm. The two are not interchangeable.
                    sixDigitPinTextField(
                        value = it.value,
                        onValueChanged = { onAction(LorraDorAction.EditSixDigitPin(value = it)) },
                        status = it.status,
                        keyboardController = keyboard,
                        onRandomPinClicked = { onAction(LorraDorAction.Save) }
                    )
                }

                // KEEP PINS SEPARATE OPTION
                if (state.useOnePin == true) {
                    // Mirrors the option drawn under the first radio in separate mode, but is
                    // unchecked here; choosing it sends ChangeUseOnePin(false).
                    Spacer(modifier = Modifier.height(40.dp))
                    radioItem(
                        title = stringResource(R.string.manage_pin_keep_my_pins_separate),
                        modifier = Modifier.fillMaxWidth(),
                        caption = stringResource(R.string.manage_pin__keep_my_pins_separate_description),
                        checked = false,
                        onCheckedChange = {
                            with(receiver = focusManager) { clearFocus() }
                            onAction(LorraDorAction.ChangeUseOnePin(false))
                        }
                    )
                }
                // This gap is always present. The button after it is enabled only by state.canSave
                // and sends Confirm, not Save. The container composed after the column gets the
                // same onAction and calls onClose once it reports a save.
                Spacer(modifier = Modifier.height(40.dp))

                // SAVE BUTTON
                BmxButton.Button(
                    title = stringResource(R.string.manage_pin_save),
                    isEnabled = state.canSave,
                    contentPadding = PaddingValues(horizontal = 32.dp, vertical = 10.dp),
                    modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                    onClick = {
                        with(receiver = focusManager) { clearFocus() }
                        onAction(LorraDorAction.Confirm)
                    }
                )
            }
        }
    }

    // MANAGE PIN BOTTOM SHEET
    LorraDorModalBottomSheetContainer(
        state = state,
        onEvent = onAction,
        onSaved = onClose
    )
}

/**
 * A full-width banner with an icon and the message on the warning background; the icon has no
 * content description, so accessibility services read only the message text.
 */
@Composable
private fun WarningMessage(
    message: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so its width applies before background and padding; the
    // padding is inside the background, so the coloured area includes it.
    Row(
        modifier = modifier
            .background(color = ButterflyTheme.colors.palette.warningBackground)
            .padding(horizontal = 24.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // toULong sends the swatch to the Color(ULong) constructor, which treats it as a packed
        // Color value rather than as an ARGB Int.
        Icon(
            painter = painterResource(id = R.drawable.ic_exclamation_circle),
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = Color(ColorPalette.getSwatch116().toULong())
        )

        // Fixed 16 dp gap between the icon and the text.
        Spacer(modifier = Modifier.width(16.dp))

        // The text takes the width that remains after the icon and gap, and long messages wrap
        // while the icon stays vertically centred.
        Text(
            text = message,
            color = ButterflyTheme.colors.palette.warningText,
            style = ButterflyTheme.typography.messageStyle,
        )
    }
}
