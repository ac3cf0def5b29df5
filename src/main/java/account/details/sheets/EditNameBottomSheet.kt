/*
 * Lets the user edit their first and last name in a modal bottom sheet and send the change through
 * AccountPreferencesViewModel. Both fields start from currentUser and live in local Compose state.
 * Derived flags compare them with currentUser to decide whether Save is enabled. Save and Retry
 * call viewModel.updateName with the current field values. The view model's actionState, collected
 * here, drives an activity popup drawn over the sheet: OK in that popup or the close icon calls
 * onDismiss, while dismissing the popup only clears the action state.
 */
package account.details.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.BmxActivityIndicatorPopup
import com.elnorel.elnorel.feature.account.AccountPreferencesViewModel
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.fullstory.compose.fsMask

import app.theme.ButterflyThemeAccessor

import ui.textfield.BmxTextFieldLegacy

import component.topbar.ModalTopBarWithIcon

import app.ui.button.BmxButton

import bottomsheet.BmxReusableModalBottomSheetLayout

@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
fun EditNameBottomSheet(
    sheetState: ModalBottomSheetState,
    currentUser: BmxUser,
    viewModel: AccountPreferencesViewModel,
    onDismiss: () -> Unit
) {
    // The controller is nullable, which is why every keyboard hide below uses a safe call and
    // silently does nothing when it is absent.
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val localFocusManager = LocalFocusManager.current

    // With no keys, remember seeds the field once on first composition, so if currentUser changes
    // while this stays composed, the typed value is kept rather than reset.
    val (firstName, setFirstName) = remember {
        mutableStateOf(currentUser.firstName)
    }

    val (lastName, setLastName) = remember {
        mutableStateOf(currentUser.lastName)
    }

    // Recomputed only when firstName changes; for example "Ann" edited to "Anna" gives true, and
    // editing back to "Ann" gives false again.
    val firstNameUpdated =
        remember(firstName) {
            firstName != currentUser.firstName
        }

    val lastNameUpdated =
        remember(lastName) {
            lastName != currentUser.lastName
        }

    // isNotBlank treats whitespace-only input as empty, so a field holding only spaces disables
    // Save just like an empty one.
    val enableSaveButton =
        remember(firstName, lastName) {
            firstName.isNotBlank() && lastName.isNotBlank()
        }

    // Because && binds tighter than ||, this works out to: at least one name differs from
    // currentUser and neither is blank. Example: first "Ann" changed to "Anna" with last "Lee"
    // unchanged gives true; then clearing last to "" gives false even though the first name
    // changed.
    val enableSaveButtonNow =
        (firstNameUpdated || lastNameUpdated && enableSaveButton) &&
            enableSaveButton

    // collectAsState recomposes this sheet on each new actionState value, and that value alone
    // decides what the popup below shows.
    val actionState = viewModel.actionState.collectAsState()
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The content slot is an empty lambda, so nothing is drawn behind the sheet inside this
        // Box.
        BmxReusableModalBottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .background(ButterflyThemeAccessor.colors.surface),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    ModalTopBarWithIcon(
                        mainText = stringResource(id = R.string.edit_name),
                        endIcon = painterResource(
                            id = R.drawable.ic_close_x_bmx
                        )
                    ) {
                        // The keyboard is hidden first, then the caller's onDismiss runs; the view
                        // model is not called from the close icon.
                        softwareKeyboardController?.hide()
                        onDismiss()
                    }

                    // fsMask marks the field for masking by the FullStory session recorder; Done
                    // only hides the keyboard and neither submits nor moves focus to the last-name
                    // field.
                    BmxTextFieldLegacy(
                        text = firstName,
                        onTextChanged = setFirstName,
                        placeholder = stringResource(id = R.string.activity_preferences_change_name_first_name),
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(all = ButterflyThemeAccessor.dimens.spacing.medium)
                                .fsMask(),
                        keyboardOptions =
                            KeyboardOptions.Default.copy(
                                imeAction = ImeAction.Done
                            ),
                        keyboardActions =
                            KeyboardActions(
                                onDone = {
                                    softwareKeyboardController?.hide()
                                }
                            )
                    )

                    BmxTextFieldLegacy(
                        text = lastName,
                        onTextChanged = setLastName,
                        placeholder = stringResource(id = R.string.activity_preferences_change_name_last_name),
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(all = 16.dp)
                                .fsMask(),
                        keyboardOptions =
                            KeyboardOptions.Default.copy(
                                imeAction = ImeAction.Done
                            ),
                        keyboardActions =
                            KeyboardActions(
                                onDone = {
                                    softwareKeyboardController?.hide()
                                }
                            )
                    )

                    Spacer(modifier = Modifier.height(40.dp))

                    // Clearing focus ends editing in both fields before the request goes out; the
                    // names sent are whatever local state holds at the moment of the tap.
                    BmxButton(
                        text = stringResource(id = R.string.save),
                        modifier = Modifier.width(102.dp),
                        enabled = enableSaveButtonNow,
                        onButtonClicked = {
                            localFocusManager.clearFocus()

                            viewModel.updateName(
                                firstName = firstName,
                                lastName = lastName
                            )
                        }
                    )

                    Spacer(modifier = Modifier.height(32.dp))
                }
            },
            content =
                {
                }
        )

        // Declared after the sheet in the centred Box, so it draws on top of it. OK closes the
        // whole sheet through onDismiss, dismiss only resets actionState via clearActionState, and
        // Retry resends updateName with the names currently in the fields, which may differ from
        // the attempt that failed if they were edited since.
        BmxActivityIndicatorPopup(
            actionState = actionState.value,
            onOkTapped = onDismiss,
            onDismissTapped = {
                viewModel.clearActionState()
            },
            onRetryTapped = {
                viewModel.updateName(
                    firstName = firstName,
                    lastName = lastName
                )
            }
        )
    }
}
