/*
 * Shows a bottom sheet where the user edits first and last name, holding both as local Compose
 * state seeded from currentUser. The save button stays disabled until a field differs from
 * currentUser and neither is blank. Pressing it clears focus and passes both values to
 * viewModel.updateUserName. Progress and outcome come back through viewModel.pendingTenantIdFlow,
 * which drives ActivityIndicatorPopup layered over the sheet: its finish callback dismisses the
 * sheet, its error callback calls clearPendingTenantId, and its retry callback sends the field
 * values again.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.user.BmxUser
import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ActivityIndicatorPopup
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ReusableModalBottomSheetLayout
import com.elnorel.elnorel.ui.compose.components.button.BmxPrimaryButton
import com.elnorel.elnorel.ui.compose.components.textfield.BmxTextField
import com.elnorel.elnorel.widgets.composables.ModalTopBar

import theme.AppTheme

@Composable
fun EditNameBottomSheet(
    sheetState: ModalBottomSheetState,
    currentUser: BmxUser,
    viewModel: AccountPreferencesViewModel,
    onDismiss: () -> Unit,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // remember has no key here, so the fields take currentUser's values only on first composition;
    // a later currentUser does not overwrite what the user has typed.
    val (firstName, setFirstName) = remember { mutableStateOf(currentUser.firstName) }
    val (lastName, setLastName) = remember { mutableStateOf(currentUser.lastName) }

    // Recomputed only when this field's text changes; the comparison is exact, so adding a
    // trailing space counts as a change.
    val isFirstNameChanged = remember(firstName) { firstName != currentUser.firstName }
    val isLastNameChanged = remember(lastName) { lastName != currentUser.lastName }
    // isNotBlank treats a field of only spaces as empty, so whitespace alone never enables saving.
    val isNameDataFilled = remember(firstName, lastName) {
        firstName.isNotBlank() && lastName.isNotBlank()
    }
    // Collected as Compose state, so each new emission recomposes the popup below with the latest
    // request state.
    val currentActivityIndicatorState by viewModel.pendingTenantIdFlow.collectAsState()
    // Saving needs a changed name and both fields filled in
    val isEnabled = (isFirstNameChanged || (isLastNameChanged && isNameDataFilled)) && isNameDataFilled
    // The popup is declared after the sheet layout inside this Box, so it is drawn on top of the
    // sheet.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        ReusableModalBottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .background(AppTheme.current.resources.defaultBackgroundColor),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The keyboard is hidden before onDismiss so it does not stay open once the
                    // sheet closes.
                    ModalTopBar(
                        text = stringResource(id = R.string.edit_name),
                        icon = painterResource(id = R.drawable.ic_close_x_bmx),
                        onNavigateBack = {
                            keyboardController?.hide()
                            onDismiss()
                        })
                    // Done only hides the keyboard; it neither moves focus to the next field nor
                    // saves.
                    BmxTextField(
                        Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        text = firstName,
                        onTextChanged = setFirstName,
                        label = stringResource(id = R.string.activity_preferences_change_name_first_name),
                        keyboardOptions = KeyboardOptions.Default.copy(
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
                    )
                    BmxTextField(
                        Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        text = lastName,
                        onTextChanged = setLastName,
                        label = stringResource(id = R.string.activity_preferences_change_name_last_name),
                        keyboardOptions = KeyboardOptions.Default.copy(
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
                    )
                    Spacer(modifier = Modifier.height(40.dp))
                    // The fixed 102.dp width keeps the button the same size whether it is enabled
                    // or not.
                    BmxPrimaryButton(
                        text = stringResource(id = R.string.save),
                        modifier = Modifier.width(102.dp),
                        enabled = isEnabled,
                        onClick = {
                            focusManager.clearFocus()
                            viewModel.updateUserName(firstName, lastName)
                        }
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                }
            }) {}
        // Every button in the popup routes back into the view model or onDismiss; this sheet holds
        // no request state of its own.
        ActivityIndicatorPopup(
            state = currentActivityIndicatorState,
            onFinishing = onDismiss,
            onErrorButtonPressed = {
                viewModel.clearPendingTenantId()
            },
            onTryAgainButtonPressed = {
                viewModel.updateUserName(firstName, lastName)
            }
        )
    }
}
