/*
 * Lets the user enter a new phone number, pick its country and then confirm it with a one-time
 * code, all inside bottom sheets driven by AccountPreferencesViewModel. EditPhoneBottomSheet nests
 * two sheet layouts: the outer one holds the number field and Verify button, and the inner one
 * shows whatever EditPhoneSheetContent chooses from the view model's bottomSheetTypeFlow, either
 * CountryCodeBottomSheet or OneTimePasswordScreen. That flow decides whether the inner sheet is
 * open, and when the inner sheet reaches Hidden the view model is told through
 * hideEditPhoneNumberSheetType. The chosen country lives in local state of EditPhoneBottomSheet
 * and reaches the picker by value and callbacks, while send and verify results come back as
 * resources shown in two popups.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.preferences.changephone.number.data.CountryCode
import com.elnorel.elnorel.ui.account_preferences.AccountPreferenceEvent
import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel
import com.elnorel.elnorel.ui.account_preferences.toUi
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ActivityIndicatorPopup
import com.elnorel.elnorel.ui.compose.components.bottom_sheet.ReusableModalBottomSheetLayout
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.textfield.BmxTextField
import com.elnorel.elnorel.utils.FirebaseEvent
import com.elnorel.elnorel.widgets.composables.ModalTopBar
import countries.CountryCodeSelector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppTheme

/**
 * Hosts the phone entry form in the caller's sheetState and layers the picker and one-time
 * password sheets on top of it; onDismiss only runs from the form's close button.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EditPhoneBottomSheet(
    sheetState: ModalBottomSheetState,
    viewModel: AccountPreferencesViewModel,
    onDismiss: () -> Unit
) {
    val focus = LocalFocusManager.current
    val phoneResource by viewModel.sendPhoneResource.observeAsState()
    val otpResource by viewModel.verifyOtpResource.observeAsState()
    val bottomSheetType by viewModel.bottomSheetTypeFlow.collectAsState()
    val keyboard = LocalSoftwareKeyboardController.current
    val coroutineScope = rememberCoroutineScope()
    // Read on every recomposition, so the picker always gets the view model's current list.
    val countryList = viewModel.getCountryList()
    // May be null when the selector finds no match, which leaves the label empty and the Verify
    // button disabled until a country is picked.
    val selectedCountryCodeInList = CountryCodeSelector.select(countryList)
    val (editPhoneNumberText, setEditPhoneNumberText) = remember { mutableStateOf("") }
    val (selectedCodeText, setSelectedCodeText) = remember {
        // The label is built once as "countryName phoneCode", for example "Spain +34" if those are
        // the fields, and afterwards only changes through setSelectedCode from the picker.
        mutableStateOf(selectedCountryCodeInList?.let { "${it.countryName} ${it.phoneCode}" } ?: "")
    }
    val (selectedCountryCode, setSelectedCountryCode) = remember { mutableStateOf(selectedCountryCodeInList) }
    // Inner sheet that hosts the country picker and the one-time password screen
    val modalSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )
    // Enabled only when the text is not blank, a country is selected, and the view model accepts
    // the number for that country's region code. The value is rebuilt whenever the typed text
    // or the selected country changes.
    val isButtonEnabled by remember(editPhoneNumberText, selectedCountryCode) {
        // Example: "" or "   " is blank and disables the button; a number typed with no country
        // selected also disables it, even before the view model is asked.
        derivedStateOf {
            !(editPhoneNumberText.isBlank() || selectedCountryCode == null || !viewModel.isValidPhoneNumber(
                editPhoneNumberText,
                selectedCountryCode.regionCode
            ))
        }
    }
    // Keyed on the sheet type, so each new value cancels any running show or hide animation and
    // starts the matching one; None hides the inner sheet and every other value, including ones
    // with no content, shows it.
    LaunchedEffect(bottomSheetType) {
        if (bottomSheetType == AccountPreferenceEvent.None) modalSheetState.hide() else modalSheetState.show()
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The outer layout's content is empty, so only its sheet is ever visible, and the inner
        // layout nests inside that sheet so the picker and code screens cover the form.
        ReusableModalBottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                ReusableModalBottomSheetLayout(
                    modalSheetState,
                    true,
                    sheetContent = {
                        EditPhoneSheetContent(
                            bottomSheetType,
                            viewModel,
                            countryList,
                            selectedCountryCode,
                            modalSheetState,
                            setSelectedCode = { string -> setSelectedCodeText(string) },
                            setSelectedCountryPhoneData = { data -> setSelectedCountryCode(data) },
                            scope = coroutineScope
                        )
                    },
                    content = {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(AppTheme.colors.main.background),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                ModalTopBar(
                                    title = stringResource(R.string.verify_phone_number),
                                    startIcon = painterResource(id = R.drawable.ic_close_x_bmx)
                                ) {
                                    // Focus and keyboard are cleared after dismissing so the soft
                                    // keyboard does not stay up over whatever is beneath the
                                    // closed sheet.
                                    onDismiss()
                                    focus.clearFocus()
                                    keyboard?.hide()
                                }
                            }
                            // The label shows the chosen country text, so the user sees which
                            // prefix the number will be validated against.
                            BmxTextField(
                                modifier = Modifier
                                    .padding(horizontal = 24.dp)
                                    .fillMaxWidth(),
                                value = editPhoneNumberText,
                                onValueChange = { setEditPhoneNumberText(it) },
                                label = selectedCodeText,
                                placeholder = "",
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Phone,
                                    imeAction = ImeAction.Done,
                                ),
                                keyboardActions = KeyboardActions(onDone = { keyboard?.hide() }),
                            )
                            Spacer(modifier = Modifier.height(24.dp))
                            // Only the typed text is passed to updateUsersPhoneNumber; the
                            // selected country is used here just for the enable check.
                            BmxButton(
                                text = stringResource(R.string.verify),
                                modifier = Modifier.width(109.dp),
                                enabled = isButtonEnabled,
                                colors = ButtonDefaults.buttonColors(
                                    backgroundColor = AppTheme.colors.main.accent,
                                    contentColor = AppTheme.colors.main.onAccent,
                                    disabledBackgroundColor = AppTheme.colors.controls.disabledBackground,
                                    disabledContentColor = AppTheme.colors.controls.disabledContent
                                ),
                                onClick = {
                                    focus.clearFocus()
                                    viewModel.updateUsersPhoneNumber(editPhoneNumberText)
                                }
                            )
                            // The send result arrives through sendPhoneResource, which drives the
                            // first popup below.
                            Spacer(modifier = Modifier.height(32.dp))
                        }
                    }
                )
            },
            content = {}
        )

        // Retry and close both just reset the send resource, so a retry does not resend the number
        // by itself.
        ActivityIndicatorPopup(
            phoneResource?.toUi(),
            onRetry = { viewModel.resetPhoneNumberResource() },
            onClose = { viewModel.resetPhoneNumberResource() })

        // Uses a fixed wrong-code message, and both actions clear the verify resource in the same
        // way.
        ActivityIndicatorPopup(
            otpResource?.toUi(),
            onRetry = { viewModel.clearOtpResource() },
            onClose = { viewModel.clearOtpResource() },
            message = stringResource(R.string.change_phone_otp_wrong_otp)
        )
    }
}

/**
 * Picks the inner sheet's body from the event type and reports the sheet's hidden state back to
 * the view model. modalBottomSheetState must be non-null whenever the type can be
 * CountryCodeSelection, because that branch unwraps it with !!.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EditPhoneSheetContent(
    bottomSheetType: AccountPreferenceEvent,
    viewModel: AccountPreferencesViewModel,
    countryCodes: List<CountryCode>,
    selectedCountryCode: CountryCode?,
    modalBottomSheetState: ModalBottomSheetState?,
    setSelectedCode: (String) -> Unit,
    setSelectedCountryPhoneData: (CountryCode) -> Unit,
    scope: CoroutineScope
) {
    // Runs on every change of the sheet's settled value and once on first composition while the
    // sheet is still Hidden. Any route to Hidden, such as a swipe, a scrim tap or an explicit
    // hide, ends in hideEditPhoneNumberSheetType, so the view model's type does not stay stale
    // while nothing is shown.
    LaunchedEffect(modalBottomSheetState?.currentValue) {
        if (modalBottomSheetState?.currentValue == ModalBottomSheetValue.Hidden) {
            viewModel.hideEditPhoneNumberSheetType()
        }
    }
    Box(modifier = Modifier
        .fillMaxWidth()
        .fillMaxHeight(), contentAlignment = Alignment.TopStart) {
        when (bottomSheetType) {
            is AccountPreferenceEvent.CountryCodeSelection -> {
                // Called inside the branch, so it runs only while the country picker is the
                // selected content.
                FirebaseEvent("Edit Phone Number Country")
                // On selection the country is stored first, then the label is rebuilt in the same
                // "countryName phoneCode" form, and only then is the view model asked to close the
                // sheet, which reaches the hide through the effect in EditPhoneBottomSheet rather
                // than a direct hide call.
                CountryCodeBottomSheet(
                    countryCodes,
                    viewModel,
                    selectedCountryCode,
                    onSelect = { data ->
                        setSelectedCountryPhoneData(data)
                        setSelectedCode("${data.countryName} ${data.phoneCode}")
                        viewModel.hideEditPhoneNumberSheetType()
                    },
                    modalBottomSheetState = modalBottomSheetState!!,
                    scope = scope
                )
            }
            is AccountPreferenceEvent.VerifyPhoneNumber -> {
                FirebaseEvent("Verify Phone Number")
                // The number shown and resent comes from the event itself, not from the text field
                // in the outer form.
                OneTimePasswordScreen(
                    phoneNumber = bottomSheetType.phoneNumber,
                    viewModel = viewModel,
                    onDismiss = viewModel::hideEditPhoneNumberSheetType
                )
            }
            // None and any other event type leave the inner sheet empty.
            AccountPreferenceEvent.None -> {}
            else -> {}
        }
    }
}

/**
 * Lists every country with a check mark on the current one; tapping a row hands that country to
 * onSelect, and the close button hides the sheet directly.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CountryCodeBottomSheet(
    countryCodes: List<CountryCode>,
    viewModel: AccountPreferencesViewModel,
    selectedCountryCode: CountryCode?,
    onSelect: (data: CountryCode) -> Unit,
    modalBottomSheetState: ModalBottomSheetState,
    scope: CoroutineScope
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.main.background), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            ModalTopBar(
                title = stringResource(R.string.account_select_country),
                startIcon = painterResource(id = R.drawable.ic_close_x_bmx)
            ) {
                // hide is a suspend call, so it runs in the scope from EditPhoneBottomSheet;
                // reaching Hidden then triggers the effect in EditPhoneSheetContent that notifies
                // the view model.
                scope.launch {
                    modalBottomSheetState.hide()
                }
            }
        }
        LazyColumn() {
            // The index is ignored and no key is given, so rows are tracked by position in the
            // list.
            itemsIndexed(countryCodes) { _, country ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect.invoke(country) }
                        .padding(vertical = 12.dp, horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "${country.countryName} ${country.phoneCode}")
                    // Compares with CountryCode's own equality, so the mark follows whatever
                    // equals that type defines.
                    if (selectedCountryCode == country) {
                        Icon(
                            modifier = Modifier
                                .padding(start = 16.dp),
                            imageVector = Icons.Filled.Check,
                            contentDescription = null
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the number being verified, a field for the code and a 30 second countdown before the code
 * can be resent. Its state is remembered here, so leaving this branch and coming back starts a
 * fresh countdown and an empty code.
 */
@Composable
fun OneTimePasswordScreen(
    phoneNumber: String,
    viewModel: AccountPreferencesViewModel,
    onDismiss: () -> Unit
) {
    var timerInSeconds by remember { mutableStateOf(30) }
    var isTimerFinished by remember { mutableStateOf(false) }
    // Counts resends only to serve as the countdown effect's key.
    var resendCodeCount by remember { mutableStateOf(0) }

    // Restarts the resend countdown every time a code is re-sent
    LaunchedEffect(resendCodeCount) {
        // Reset first, because a resend restarts the effect while the old values are still in
        // place.
        timerInSeconds = 30
        isTimerFinished = false
        // Example: 30 steps of one second each take the value from 30 down to 0, and about 30
        // seconds later the resend link replaces the countdown; a new key cancels the loop
        // partway.
        repeat(30) {
            delay(1000L)
            timerInSeconds--
        }
        isTimerFinished = true
    }

    var otpCode by remember { mutableStateOf("") }
    val focus = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.main.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            ModalTopBar(
                title = stringResource(R.string.verify_phone_number),
                startIcon = painterResource(id = R.drawable.ic_close_x_bmx)
            ) {
                // The close button and the "different number" link both call onDismiss, which
                // EditPhoneSheetContent wires to hideEditPhoneNumberSheetType.
                scope.launch { onDismiss() }
            }
        }
        Box(
            modifier = Modifier
                .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 16.dp)
                .background(AppTheme.colors.main.background)
                .fillMaxWidth()
        ) {
            Column {
                Text(
                    text = stringResource(R.string.account_enter_onetime_password),
                    color = AppTheme.colors.main.text,
                    style = AppTheme.typography.title
                )
                Text(
                    text = phoneNumber,
                    modifier = Modifier.padding(top = 12.dp),
                    style = AppTheme.typography.title.copy(
                        color = AppTheme.colors.main.text,
                        fontSize = 16.sp
                    )
                )
                Text(
                    text = stringResource(R.string.account_want_to_use_different_phone_number),
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .clickable { onDismiss() },
                    color = AppTheme.colors.main.accent,
                    style = AppTheme.typography.caption
                )
                Spacer(modifier = Modifier.height(24.dp))
                // No length or digit filter is applied; any non-empty text enables Verify.
                BmxTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = otpCode,
                    onValueChange = {
                        otpCode = it
                    },
                    label = stringResource(R.string.account_preferences_phone_number_confirmation_otp),
                    placeholder = stringResource(R.string.enter_code),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onDone = { keyboard?.hide() }),
                )
                Row(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .align(Alignment.End),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (!isTimerFinished) {
                        Text(
                            text = stringResource(id = R.string.account_resend_code_timer),
                            color = AppTheme.colors.main.text,
                            style = AppTheme.typography.caption
                        )
                        // The fixed 50 dp width holds the countdown text in a box of constant size
                        // as the seconds change.
                        Box(modifier = Modifier.width(50.dp)) {
                            Text(
                                text = " 00:${"%02d".format(timerInSeconds)}",
                                color = AppTheme.colors.main.text,
                                style = AppTheme.typography.caption
                            )
                        }
                    } else {
                        Text(
                            text = stringResource(id = R.string.account_resend_code),
                            modifier = Modifier
                                .clickable {
                                    // Incrementing the key restarts the countdown, and the resend
                                    // goes through the same updateUsersPhoneNumber call as the
                                    // first send, so its result appears in the parent's send
                                    // popup.
                                    resendCodeCount++
                                    viewModel.updateUsersPhoneNumber(phoneNumber)
                                },
                            color = AppTheme.colors.main.accent,
                            style = AppTheme.typography.caption
                        )
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))
                // Clearing focus before confirmOtp closes the keyboard; the outcome comes back
                // through verifyOtpResource and is shown by the wrong-code popup in
                // EditPhoneBottomSheet.
                BmxButton(
                    text = stringResource(R.string.verify),
                    modifier = Modifier
                        .width(109.dp)
                        .align(Alignment.CenterHorizontally),
                    enabled = otpCode.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppTheme.colors.main.accent,
                        contentColor = AppTheme.colors.main.onAccent,
                        disabledBackgroundColor = AppTheme.colors.controls.disabledBackground,
                        disabledContentColor = AppTheme.colors.controls.disabledContent
                    ),
                    onClick = {
                        focus.clearFocus()
                        viewModel.confirmOtp(otpCode)
                    }
                )
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}
