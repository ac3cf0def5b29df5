/*
 * Renders a modal bottom sheet for changing the account password, with three password fields, a
 * live requirement checklist, a Save button and an activity popup layered over the sheet.
 * EditPasswordBottomSheet holds the typed text, the visibility flags and the inline error in
 * remembered state and hands each value down to sheetContent together with a setter lambda, so
 * sheetContent, PasswordField and PasswordRequirementItem keep no state of their own. Each edit of
 * the new or confirm field calls viewModel.validatePasswords with trimmed text, and the
 * PasswordValidationState it publishes drives both the checklist and whether Save is enabled. Save
 * and the popup's retry both call changePassword with trimmed values. A "422" error code from the
 * view model becomes an inline message under the current password field, which resets the view
 * model's change state, moves focus to that field and clears it.
 */
package com.elnorel.elnorel.feature.account.account_details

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
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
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
import logging.Logger2
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.component.bottom_sheet.BmxActivityIndicatorPopup
import component.topbar.ModalTopBarWithIcon
import com.elnorel.elnorel.feature.account.AccountPreferencesViewModel
import ui.textfield.BmxTextFieldLegacy
import bottomsheet.BmxReusableModalBottomSheetLayout
import app.ui.button.BmxButton
import com.fullstory.compose.fsMask
import password.PasswordValidationState

/**
 * Top-level sheet composable that owns all of the form's local state and connects the view model's
 * three flows to the sheet and the popup; onDismiss is used only as the popup's confirm action.
 */
@Composable
fun EditPasswordBottomSheet(
    sheetState: ModalBottomSheetState,
    viewModel: AccountPreferencesViewModel,
    onDismiss: () -> Unit
) {

    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // state and passwordValidationState stay as State objects so their values are read inside
    // sheetContent and the popup, while errorCode is read here, so a new error code recomposes
    // this whole function.
    val state = viewModel.activityIndicatorState().collectAsState()
    val passwordValidationState = viewModel.passwordValidationState().collectAsState()
    // These remembered values live as long as this composable stays in composition, independent of
    // whether the sheet itself is shown or hidden.
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmNewPassword by remember { mutableStateOf("") }
    val errorCode = viewModel.errorCode().collectAsState().value
    var isCurrentPassVisible by remember { mutableStateOf(false) }
    var isNewPassVisible by remember { mutableStateOf(false) }
    var isConfirmPassVisible by remember { mutableStateOf(false) }
    // The next statement overwrites this value on every recomposition from errorCode, so a value
    // set through onPasswordErrorMessageChange lasts only until the next recomposition of this
    // function.
    var passwordErrorMessage by remember { mutableStateOf("") }

    // Error code 422 means the current password was rejected
    passwordErrorMessage = if (errorCode == "422")
        stringResource(R.string.account_password_current_incorrect)
    else ""

    // isError is the key of the effect below and is also passed down to enable the current
    // password field and gate its focus callback.
    val isError = passwordErrorMessage.isNotEmpty()
    val focusRequester = remember { FocusRequester() }



    // The effect restarts whenever isError changes but acts only when it is true. For example,
    // errorCode "422" gives a non-empty message, isError becomes true, the view model's change
    // state is reset and focus moves to the current password field. That focus event runs the
    // field's onFocusChanged callback, which still sees isError as true and empties both the
    // message and the typed current password.
    LaunchedEffect(key1 = isError) {
        if (isError) {
            viewModel.resetChangePasswordState()
            focusRequester.requestFocus()
        }
    }

    // The full-size centered Box lets the activity popup be drawn on top of the sheet layout
    // rather than inside the sheet content.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The layout's main content is empty, so everything visible comes from sheetContent and
        // the popup below.
        BmxReusableModalBottomSheetLayout.ModalBottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                sheetContent(
                    viewModel,
                    keyboardController,
                    passwordValidationState,
                    focusManager,
                    focusRequester,
                    isError,
                    currentPassword,
                    onCurrentPasswordChange = {
                        currentPassword = it
                    },
                    isCurrentPasswordVisible = isCurrentPassVisible,
                    onCurrentPasswordVisibilityToggle = {
                        isCurrentPassVisible = !isCurrentPassVisible
                    },
                    passwordErrorMessage,
                    onPasswordErrorMessageChange = {
                        passwordErrorMessage = it
                    },
                    newPassword,
                    onNewPasswordChange = {
                        newPassword = it
                    },
                    isNewPasswordVisible = isNewPassVisible,
                    onNewPassVisibilityToggle = {
                        isNewPassVisible = !isNewPassVisible
                    },
                    confirmNewPassword,
                    onConfirmNewPasswordChange = {
                        confirmNewPassword = it
                    },
                    isConfirmPasswordVisible = isConfirmPassVisible,
                    onConfirmPasswordVisibilityToggle = {
                        isConfirmPassVisible = !isConfirmPassVisible
                    })
            },
            content = {
            }
        )

        // The popup's positive action resends the same trimmed values as the Save button. It reads
        // the passwords held at this level, so it retries with whatever is currently typed. The
        // sheet closes after the saved confirmation (the popup's onDismiss also runs when it first
        // settles hidden, which would close the sheet as soon as it opens).
        BmxActivityIndicatorPopup(
            state.value,
            onConfirm = onDismiss,
            onCloseClicked = { viewModel.resetChangePasswordState() },
            onPositiveCtaClicked = {
                viewModel.changePassword(
                    currentPassword.trim(),
                    newPassword.trim(),
                    confirmNewPassword.trim()
                )
            }
        )
    }
}

/**
 * Stateless body of the sheet. Each field shows the value it is given and reports edits through
 * its lambda, and the requirement items and the Save button read passwordValidationState.value
 * here, so only this scope recomposes when validation changes.
 */
@Composable
private fun sheetContent(
    viewModel: AccountPreferencesViewModel,
    keyboardController: SoftwareKeyboardController?,
    passwordValidationState: State<PasswordValidationState>,
    focusManager: FocusManager,
    focusRequester: FocusRequester,
    isError: Boolean,
    currentPassword: String,
    onCurrentPasswordChange: (String) -> Unit,
    isCurrentPasswordVisible: Boolean,
    onCurrentPasswordVisibilityToggle: () -> Unit,
    passwordErrorMessage: String,
    onPasswordErrorMessageChange: (String) -> Unit,
    newPassword: String,
    onNewPasswordChange: (String) -> Unit,
    isNewPasswordVisible: Boolean,
    onNewPassVisibilityToggle: () -> Unit,
    confirmNewPassword: String,
    onConfirmNewPasswordChange: (String) -> Unit,
    isConfirmPasswordVisible: Boolean,
    onConfirmPasswordVisibilityToggle: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(ButterflyThemeAccessor.getColors().surfaceColors().background()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // While this content is composed, the system back press is intercepted and does the same
        // two view model calls as the close icon below, so both paths reset the form before
        // dismissing.
        BackHandler(enabled = true) {
            viewModel.resetPasswordForm()
            viewModel.dismissEditPassword()
        }
        // The close icon does exactly what the back handler does, and the two should be kept in
        // step when either one changes.
        ModalTopBarWithIcon(
            stringResource(R.string.manifest_activity_label_change_pass),
            painterResource(id = R.drawable.ic_close_x_bmx),
            onCloseClick = {
                viewModel.resetPasswordForm()
                viewModel.dismissEditPassword()
            },
        )
        Box(
            modifier = Modifier
                .background(ButterflyThemeAccessor.getColors().surfaceColors().background())
                .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 32.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The column scrolls vertically so all three fields, the checklist and the button stay
            // reachable on short screens or while the keyboard is open.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,

                ) {
                Text(
                    stringResource(R.string.account_enter_current_and_new_password),
                    color = ButterflyThemeAccessor.getColors().surfaceColors().onBackground(),
                    style = ButterflyThemeAccessor.getTypography().body(),
                )
                Spacer(modifier = Modifier.height(24.dp))

                Column {
                    // The current password field is the only one that gets focusRequester, which
                    // is what the effect in EditPasswordBottomSheet focuses after an error. Its
                    // edits do not call validatePasswords, because the three requirements only
                    // concern the new and confirm passwords.
                    PasswordField(
                        label = stringResource(R.string.account_current_password),
                        placeholder = stringResource(R.string.account_enter_current_password),
                        password = currentPassword,
                        modifier = Modifier
                            .padding(bottom = 10.dp)
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        onPasswordChange = {
                            onCurrentPasswordChange(it)
                        },
                        isPasswordVisible = isCurrentPasswordVisible,
                        onVisibilityChange = onCurrentPasswordVisibilityToggle,
                        isCurrentPassword = isError,
                        keyboardController = keyboardController,
                        onFocusChanged = {
                            if (isError) {
                                // The message is cleared before the text. Both setters write state
                                // owned by EditPasswordBottomSheet, and the debug log records that
                                // the error was dismissed.
                                onPasswordErrorMessageChange("")
                                onCurrentPasswordChange("")
                                Logger2.debug("EditPasswordBottomSheet", "CurrentPassword Error Cleared")
                            }
                        }
                    )
                    // The inline error appears only while the parent's message is non-empty,
                    // directly below the current password field.
                    if (passwordErrorMessage.isNotEmpty()) {
                        Text(
                            text = passwordErrorMessage,
                            color = MaterialTheme.colors.error,
                            style = MaterialTheme.typography.caption,
                            modifier = Modifier.padding(bottom = 18.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))

                // Each keystroke stores the raw text and revalidates with the trimmed new value
                // paired with the confirm value from the last composition. For example, typing
                // "Secret1 " while the confirm field holds "Secret1" validates ("Secret1",
                // "Secret1"), so trailing spaces do not break the match, which agrees with the
                // trimmed values that are submitted.
                PasswordField(
                    label = stringResource(R.string.account_new_password),
                    placeholder = stringResource(R.string.account_enter_new_password),
                    password = newPassword,
                    modifier = Modifier
                        .padding(bottom = 10.dp)
                        .fillMaxWidth(),
                    onPasswordChange = {
                        onNewPasswordChange(it)
                        viewModel.validatePasswords(it.trim(), confirmNewPassword.trim())
                    },
                    isPasswordVisible = isNewPasswordVisible,
                    onVisibilityChange = onNewPassVisibilityToggle,
                    keyboardController = keyboardController
                )
                Spacer(modifier = Modifier.height(24.dp))

                // This mirrors the new password field with the roles swapped. Validation runs only
                // from these two callbacks, so before any typing the checklist shows whatever
                // initial PasswordValidationState the view model provides.
                PasswordField(
                    label = stringResource(R.string.account_confirm_new_password),
                    placeholder = stringResource(R.string.account_re_enter_new_password),
                    password = confirmNewPassword,
                    modifier = Modifier
                        .padding(bottom = 10.dp)
                        .fillMaxWidth(),
                    onPasswordChange = {
                        onConfirmNewPasswordChange(it)
                        viewModel.validatePasswords(newPassword.trim(), it.trim())
                    },
                    isPasswordVisible = isConfirmPasswordVisible,
                    onVisibilityChange = onConfirmPasswordVisibilityToggle,
                    keyboardController = keyboardController
                )
                Spacer(modifier = Modifier.height(24.dp))

                Text(
                    stringResource(R.string.account_password_must),
                    modifier = Modifier
                        .padding(bottom = 12.dp)
                        .wrapContentWidth(Alignment.CenterHorizontally),
                    color = ButterflyThemeAccessor.getColors().surfaceColors().onBackground(),
                    style = ButterflyThemeAccessor.getTypography().body()
                )

                // Each item shows one flag from the latest validation result, and the Save button
                // below requires the same three flags.
                PasswordRequirementItem(
                    requirementText = stringResource(R.string.account_password_requirement_character_length),
                    isMet = passwordValidationState.value.hasValidLength()
                )
                PasswordRequirementItem(
                    requirementText = stringResource(R.string.account_password_contains_requirement),
                    isMet = passwordValidationState.value.hasRequiredCharacters()
                )
                PasswordRequirementItem(
                    requirementText = stringResource(R.string.account_password_must_match),
                    isMet = passwordValidationState.value.passwordsMatch()
                )

                Spacer(modifier = Modifier.height(40.dp))


                // The disabled colors apply whenever isButtonEnabled is false, so the button
                // visibly changes as the requirements are met.
                val buttonColors = ButtonDefaults.buttonColors(
                    backgroundColor = ButterflyThemeAccessor.getColors().surfaceColors().primaryButton(),
                    contentColor = ButterflyThemeAccessor.getColors().surfaceColors().onPrimaryButton(),
                    disabledBackgroundColor = ButterflyThemeAccessor.getColors()
                        .accentColors().disabled(),
                    disabledContentColor = ButterflyThemeAccessor.getColors()
                        .accentColors().onDisabled()
                )

                // Save is enabled only when the current password has a non-whitespace character
                // and all three requirements hold. For example, "   " as the current password
                // keeps the button disabled. The requirement checks come from validatePasswords,
                // which sees the same trimmed text that is submitted.
                val isButtonEnabled = (currentPassword.isNotBlank() &&
                        passwordValidationState.value.hasValidLength() &&
                        passwordValidationState.value.hasRequiredCharacters() &&
                        passwordValidationState.value.passwordsMatch())

                // Clearing focus first takes focus out of the text fields before the request
                // starts. The outcome comes back only through the view model's activity indicator
                // state and error code, not through a return value.
                BmxButton.Button(
                    label = stringResource(R.string.save),
                    modifier = Modifier
                        .width(102.dp)
                        .align(Alignment.CenterHorizontally),
                    enabled = isButtonEnabled,
                    colors = buttonColors,
                    onClick = {
                        focusManager.clearFocus()
                        viewModel.changePassword(
                            currentPassword.trim(),
                            newPassword.trim(),
                            confirmNewPassword.trim(),
                        )
                    }
                )

                // The tall spacer extends the scrollable area below the Save button, so the button
                // can be scrolled up from the bottom edge of the sheet.
                Spacer(modifier = Modifier.height(250.dp))
            }
        }
    }
}

/**
 * Reusable password input built on the legacy text field. It masks or reveals the text according
 * to isPasswordVisible, uses a password keyboard whose Done key hides the soft keyboard, and
 * applies FullStory masking through fsMask to every instance.
 */
@Composable
fun PasswordField(
    label: String,
    placeholder: String = "",
    password: String,
    modifier: Modifier,
    onPasswordChange: (String) -> Unit,
    isPasswordVisible: Boolean,
    onVisibilityChange: () -> Unit,
    isCurrentPassword: Boolean = false,
    keyboardController: SoftwareKeyboardController?,
    onFocusChanged: (() -> Unit)? = null,
) {
    BmxTextFieldLegacy.LegacyTextField(
        modifier = modifier
            .wrapContentHeight(Alignment.CenterVertically)
            .onFocusChanged { focusState ->
                if (focusState.isFocused) {
                    // The callback is optional and runs only on focus events where the field is
                    // focused, so losing focus never triggers it. Only the current password field
                    // passes one.
                    onFocusChanged?.invoke()
                }

            }
            .fsMask(),
        value = password,
        onValueChange = { onPasswordChange(it) },
        textLabel = label,
        textPlaceholderRes = placeholder,
        visualTransformation = if (isPasswordVisible) {
            // The parent's visibility flag picks no transformation, which shows the plain text, or
            // PasswordVisualTransformation, which replaces each character with a mask symbol. The
            // flag is flipped by the trailing icon button.
            VisualTransformation.None
        } else {
            PasswordVisualTransformation()

        },
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = { keyboardController?.hide() }
        ),
        isEnabled = isCurrentPassword,
        trailingIcon = {
            IconButton(
                onClick = onVisibilityChange,
                modifier = Modifier.size(24.dp)
            ) {
                // The icon and its content description follow isPasswordVisible: an open eye with
                // "Hide password" while the text is shown, and a crossed eye with "Show password"
                // while it is masked.
                Icon(
                    imageVector = if (isPasswordVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                    contentDescription = if (isPasswordVisible) "Hide password" else "Show password",
                    tint = ButterflyThemeAccessor.getColors().accentColors().icon(),
                )
            }
        }
    )
}

/**
 * One checklist row: a status icon and the requirement text, with isMet deciding how the icon is
 * tinted.
 */
@Composable
fun PasswordRequirementItem(
    requirementText: String,
    isMet: Boolean,

    ) {
    // A met requirement uses the theme's success accent, and an unmet one uses plain gray.
    val color =
        if (isMet) ButterflyThemeAccessor.getColors().accentColors().success() else Color.Gray
    val icon =
        if (isMet) Icons.Filled.CheckCircle else Icons.Default.CheckCircle

    Row(
        modifier = Modifier.padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            imageVector = icon,
            contentDescription = "Requirement Status",
            modifier = Modifier.size(24.dp),
            tint = color
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The text color is always the theme's secondary text color, so only the icon's tint
        // changes with isMet.
        Text(
            text = requirementText,
            color = ButterflyThemeAccessor.getColors().textColors().secondary(),
            style = ButterflyThemeAccessor.getTypography().bodySmall(),
        )
    }
}
