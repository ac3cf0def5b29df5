/*
 * Shows a modal bottom sheet where the user enters the current password and a new password twice,
 * then submits the change through the view model. Three view-model flows drive the screen. One
 * feeds the progress/result popup, one carries the requirement flags that light up the checklist
 * and gate the Save button, and one carries a status code that marks a rejected current password.
 * Typed text and show/hide toggles live only in this composable's remembered state, and every edit
 * to the new or confirm field is sent back for validation, so the checklist follows the user's
 * typing. PasswordField and PasswordRequirementItem are the row-level pieces the sheet repeats.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ActivityIndicatorPopup
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ReusableModalBottomSheetLayout
import com.elnorel.elnorel.ui.compose.components.button.Button
import com.elnorel.elnorel.ui.compose.components.textfield.BmxTextField
import com.elnorel.elnorel.widgets.composables.ModalTopBar

import logging.Logger

import theme.AppTheme

/**
 * Places the sheet and the popup in one full-size Box, so the popup draws above the sheet content.
 * The caller owns the sheet's visibility through sheetState; this function never calls show or
 * hide on it. onDismiss is only handed on to the popup.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun EditPasswordBottomSheet(
    sheetState: ModalBottomSheetState,
    viewModel: AccountPreferencesViewModel,
    onDismiss: () -> Unit
) {
    val keyboard = LocalSoftwareKeyboardController.current
    val manager = LocalFocusManager.current

    // Passed unchanged to ActivityIndicatorPopup as its uiState. It is cleared through
    // clearPendingTenantId both when the popup reports its toast shown and when a rejected current
    // password is detected.
    val uiState by viewModel.pendingTenantIdFlow.collectAsState()
    // Holds the three requirement flags (length, contains, match) that validatePasswordForm
    // produces. They feed both the checklist rows and the Save button's enabled test.
    val passwordFormState by viewModel.passwordFormFlow.collectAsState()

    // Field text is kept here, not in the view model, so it survives recomposition but is lost
    // when this composable leaves composition. Values are stored as typed and trimmed only when
    // sent.
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }

    // Kept as a State object rather than a delegated value, so the code below reads it through
    // .value.
    val statusCode = viewModel.passwordErrorFlow.collectAsState()
    var currentPasswordVisible by remember { mutableStateOf(false) }
    var newPasswordVisible by remember { mutableStateOf(false) }
    var confirmPasswordVisible by remember { mutableStateOf(false) }
    // Starts empty and is reassigned from the status code on every recomposition just below, so
    // its value follows whatever the error flow currently holds.
    var currentPasswordError by remember { mutableStateOf("") }
    // Status "422" means the current password was rejected
    currentPasswordError = when (statusCode.value) {
        "422" -> stringResource(id = R.string.account_password_current_incorrect)
        else -> ""
    }
    // Example: when the flow holds "422" this becomes true and the message string is non-empty;
    // any other value gives an empty string and false.
    val hasCurrentPasswordError = currentPasswordError.isNotEmpty()

    // Bound to the current-password field below, so the effect can move focus there.
    val requester = remember { FocusRequester() }
    // Keyed on the boolean, so it runs when the flag flips, not on every recomposition, and acts
    // only when it flips to true. Trace: a "422" makes the flag true, the popup state is cleared,
    // and focus moves to the current-password field, whose onFocus callback then empties the text
    // for retyping. The request works because effects run after composition, when the
    // focusRequester modifier has already bound the requester.
    LaunchedEffect(key1 = hasCurrentPasswordError) {
        if (hasCurrentPasswordError) {
            viewModel.clearPendingTenantId()
            requester.requestFocus()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // content is empty, so this layout is used only for its sheet; everything the user sees
        // sits in sheetContent.
        ReusableModalBottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .background(color = AppTheme.colors.base.background),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Always enabled while the sheet content is composed, so it takes system back
                    // here. It performs the same two view-model resets as the close icon and does
                    // not call onDismiss directly.
                    BackHandler(enabled = true) {
                        viewModel.clearPasswordError()
                        viewModel.resetCallPreferenceState()
                    }
                    // The close icon runs the same two resets as the back handler; keep the two
                    // paths in step when changing either.
                    ModalTopBar(
                        title = stringResource(id = R.string.manifest_activity_label_change_pass),
                        closeIcon = painterResource(id = R.drawable.ic_close_x_bmx),
                        onClick = {
                            viewModel.clearPasswordError()
                            viewModel.resetCallPreferenceState()
                        }
                    )
                    Box(
                        modifier = Modifier
                            .background(color = AppTheme.colors.base.background)
                            .padding(
                                start = 24.dp,
                                top = 32.dp,
                                end = 24.dp,
                                bottom = 32.dp
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The whole form scrolls as one column, so the fields, checklist and
                        // button stay reachable when the visible height is short.
                        Column(
                            modifier = Modifier
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(id = R.string.account_enter_current_and_new_password),
                                color = AppTheme.colors.base.textSecondary,
                                style = AppTheme.typography.body,
                            )
                            Spacer(Modifier.height(24.dp))
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // Only this field is error-highlighted and bound to the focus
                                // requester. Its error argument is shown as the placeholder text,
                                // not as an error message.
                                PasswordField(
                                    label = stringResource(id = R.string.account_current_password),
                                    error = stringResource(id = R.string.account_enter_current_password),
                                    password = currentPassword,
                                    modifier = Modifier
                                        .padding(bottom = 10.dp)
                                        .fillMaxWidth()
                                        .focusRequester(requester),
                                    onPasswordChange = { currentPassword = it },
                                    passwordVisible = currentPasswordVisible,
                                    onVisibilityChange = { currentPasswordVisible = !currentPasswordVisible },
                                    isError = hasCurrentPasswordError,
                                    keyboard = keyboard,
                                    onFocus = {
                                        if (hasCurrentPasswordError) {
                                            currentPasswordError = ""
                                            // Empties the rejected password so the user starts the
                                            // entry over. This runs only on gaining focus while
                                            // the 422 error holds; focusing the field at other
                                            // times leaves the text alone.
                                            currentPassword = ""
                                            Logger.log("EditPasswordBottomSheet", "CurrentPassword Error Cleared")
                                        }
                                    }
                                )
                                // The message appears under the field only in the 422 case, since
                                // the derived string is otherwise empty.
                                if (currentPasswordError.isNotEmpty()) {
                                    Text(
                                        text = currentPasswordError,
                                        modifier = Modifier
                                            .padding(
                                                top = 0.dp,
                                                bottom = 18.dp
                                            ),
                                        color = MaterialTheme.colors.error,
                                        style = MaterialTheme.typography.caption,
                                    )
                                }
                            }
                            Spacer(Modifier.height(24.dp))
                            // Not error-highlighted; the checklist rows show its validity instead.
                            // Each edit stores the text, then validates the trimmed new and
                            // confirm values together. Reading newPassword right after the write
                            // sees the new text, because snapshot state writes are visible at
                            // once. Example: typing "abc " sends "abc" to validation.
                            PasswordField(
                                label = stringResource(id = R.string.account_new_password),
                                error = stringResource(id = R.string.account_enter_new_password),
                                password = newPassword,
                                modifier = Modifier
                                    .padding(bottom = 10.dp)
                                    .fillMaxWidth(),
                                onPasswordChange = {
                                    newPassword = it
                                    viewModel.validatePasswordForm(newPassword.trim(), confirmPassword.trim())
                                },
                                passwordVisible = newPasswordVisible,
                                onVisibilityChange = { newPasswordVisible = !newPasswordVisible },
                                isError = false,
                                keyboard = keyboard
                            )
                            Spacer(Modifier.height(24.dp))
                            // Works like the new-password field: each edit re-validates both
                            // values, so the match flag updates whichever of the two fields
                            // changes.
                            PasswordField(
                                label = stringResource(id = R.string.account_confirm_new_password),
                                error = stringResource(id = R.string.account_re_enter_new_password),
                                password = confirmPassword,
                                modifier = Modifier
                                    .padding(bottom = 10.dp)
                                    .fillMaxWidth(),
                                onPasswordChange = {
                                    confirmPassword = it
                                    viewModel.validatePasswordForm(newPassword.trim(), confirmPassword.trim())
                                },
                                passwordVisible = confirmPasswordVisible,
                                onVisibilityChange = { confirmPasswordVisible = !confirmPasswordVisible },
                                isError = false,
                                keyboard = keyboard
                            )
                            Spacer(Modifier.height(24.dp))
                            Text(
                                text = stringResource(id = R.string.account_password_must),
                                modifier = Modifier
                                    .padding(bottom = 12.dp)
                                    .wrapContentWidth(Alignment.CenterHorizontally),
                                color = AppTheme.colors.base.textSecondary,
                                style = AppTheme.typography.body,
                            )
                            // Each row shows one flag from the form state; the rows do no checking
                            // themselves.
                            PasswordRequirementItem(
                                requirementText = stringResource(id = R.string.account_password_requirement_character_length),
                                isMet = passwordFormState.lengthRequirementMet
                            )
                            PasswordRequirementItem(
                                requirementText = stringResource(id = R.string.account_password_contains_requirement),
                                isMet = passwordFormState.containsRequirementMet
                            )
                            PasswordRequirementItem(
                                requirementText = stringResource(id = R.string.account_password_must_match),
                                isMet = passwordFormState.matchRequirementMet
                            )
                            Spacer(Modifier.height(40.dp))
                            // Enabled only when the current password has a non-whitespace
                            // character and all three flags are true. Example: current "old1" with
                            // flags true, true, false leaves the button disabled until the confirm
                            // field matches. On click, focus is cleared first, then the trimmed
                            // values of all three fields go to updateUserPassword2.
                            Button(
                                buttonText = stringResource(id = R.string.save),
                                modifier = Modifier
                                    .width(width = 102.dp)
                                    .align(alignment = Alignment.CenterHorizontally),
                                enabled = currentPassword.isNotBlank()
                                        && passwordFormState.lengthRequirementMet
                                        && passwordFormState.containsRequirementMet
                                        && passwordFormState.matchRequirementMet,
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppTheme.colors.base.buttonBackground,
                                    contentColor = AppTheme.colors.base.buttonContent,
                                    disabledBackgroundColor = AppTheme.colors.accent.disabledBackground,
                                    disabledContentColor = AppTheme.colors.accent.disabledContent
                                ),
                                onClick = {
                                    manager.clearFocus()
                                    viewModel.updateUserPassword2(
                                        currentPassword.trim(),
                                        newPassword.trim(),
                                        confirmPassword.trim()
                                    )
                                }
                            )
                            Spacer(Modifier.height(250.dp))
                        }
                    }
                }
            },
            content = {}
        )
        // Drawn over the sheet and driven by uiState. Its onClick repeats the same update call
        // with the current trimmed field values. onToastShown clears the pending state that drives
        // the popup.
        ActivityIndicatorPopup(
            uiState = uiState,
            onDismiss = onDismiss,
            onToastShown = {
                viewModel.clearPendingTenantId()
            },
            onClick = {
                viewModel.updateUserPassword2(
                    currentPassword.trim(),
                    newPassword.trim(),
                    confirmPassword.trim()
                )
            },
        )
    }
}

/**
 * Password input that the sheet uses three times. All state is hoisted, so the caller owns the
 * text, the visibility flag and the error flag. The error parameter becomes the placeholder, and
 * onFocus defaults to null, so only a caller that passes it reacts to focus.
 */
@Composable
internal fun PasswordField(
    label: String,
    error: String = "",
    password: String,
    modifier: Modifier,
    onPasswordChange: (String) -> Unit,
    passwordVisible: Boolean,
    onVisibilityChange: () -> Unit,
    isError: Boolean,
    keyboard: SoftwareKeyboardController?,
    onFocus: (() -> Unit)? = null
) {
    // Masks the text unless passwordVisible is true. The Password keyboard type uses a Done action
    // that hides the keyboard; with a null controller, Done does nothing.
    BmxTextField(
        modifier = modifier
            .wrapContentHeight(Alignment.CenterVertically)
            .onFocusChanged {
                // Runs on every focus change but invokes onFocus only when the field becomes
                // focused, never when it loses focus.
                if (it.isFocused) onFocus?.invoke()
            },
        text = password,
        onValueChange = onPasswordChange,
        textFieldLabel = label,
        textFieldPlaceHolder = error,
        isErrorVisible = isError,
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = {
            keyboard?.hide()
        }),
        trailingIcons = {
            IconButton(
                onClick = onVisibilityChange,
                modifier = Modifier.size(24.dp),
            ) {
                Icon(
                    imageVector = when {
                        // The open-eye icon shows while the text is visible. The description names
                        // the action a tap performs, so it reads the opposite way to the icon's
                        // state.
                        passwordVisible -> Icons.Default.Visibility
                        else -> Icons.Default.VisibilityOff
                    },
                    contentDescription = when {
                        passwordVisible -> "Hide password"
                        else -> "Show password"
                    },
                    tint = AppTheme.colors.accent.icon,
                )
            }
        }
    )
}

/**
 * Draws one checklist line. Met or unmet is shown only through the icon's tint; the text color
 * stays the same.
 */
@Composable
fun PasswordRequirementItem(requirementText: String, isMet: Boolean) {
    // Uses the theme's success color when met and plain gray otherwise.
    val contentColor = if (isMet) AppTheme.colors.accent.success else Color.Gray

    Row(
        modifier = Modifier.padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // In the Material icons library Icons.Default refers to the same set as Icons.Filled, so
        // both branches give the same CheckCircle; only the tint tells met from unmet.
        Icon(
            imageVector = (if (isMet) Icons.Filled else Icons.Default).CheckCircle,
            contentDescription = "Requirement Status",
            modifier = Modifier.size(24.dp),
            tint = contentColor
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = requirementText,
            color = AppTheme.colors.content.textPrimary,
            style = AppTheme.typography.bodySmall,
        )
    }
}
