/*
 * Lets the user change the account phone number in two nested modal bottom sheets and confirm it
 * with a one-time code. EditPhoneBottomSheet holds the typed number, the chosen country and that
 * country's display text, and passes them down through EditPhoneModalSheet to the input form. The
 * form's submit sends prefix plus number to AccountPreferencesViewModel.sendOtp. The view model's
 * phoneVerificationStep flow decides what the inner sheet shows: the country list for
 * EnterPhoneNumberStep, OneTimePasswordScreen for VerifyPhoneNumber, and nothing with the sheet
 * hidden for ResendCodeStep. The send and verify statuses arrive as LiveData Resource values; they
 * drive step changes, the final verified-number calls and two error popups whose buttons reset
 * those statuses.
 */
package com.elnorel.elnorel.feature.account.account_details

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.BmxActivityIndicatorPopup
import com.elnorel.elnorel.feature.account.AccountPreferencesViewModel
import com.elnorel.elnorel.feature.account.PhoneVerificationStep
import com.elnorel.elnorel.feature.account.toAccountApiFailed
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import com.fullstory.compose.fsMask
import component.topbar.ModalTopBarWithIcon
import app.ui.button.BmxButton
import bottomsheet.BmxReusableModalBottomSheetLayout
import ui.textfield.BmxPhoneNumberTextField
import ui.textfield.BmxTextFieldLegacy
import app.theme.ButterflyThemeAccessor
import changephone.CountryPhoneData
import changephone.findDefaultCountry
import logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Owns the screen-level state that outlives the inner sheets: the typed number, the country shown
 * as "name prefix" text and the selected CountryPhoneData. All three are kept in remember, so they
 * survive recomposition but start over when this composable leaves the composition. The outer
 * sheet has empty content and only hosts EditPhoneModalSheet. The two popups sit above it in the
 * same Box, one for the send status and one for the verify status.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EditPhoneBottomSheet(
    sheetState: ModalBottomSheetState,
    viewModel: AccountPreferencesViewModel,
    onDismiss: () -> Unit,
) {
    val focusManager = LocalFocusManager.current
    // observeAsState starts from the LiveData's current value, which may be null, so every reader
    // below handles a null Resource.
    val sendOtpStatusState: State<Resource<Boolean>?> = viewModel.sendOtpStatus.observeAsState()
    val verifyOtpStatusState: State<Resource<Boolean>?> = viewModel.verifyOtpStatus.observeAsState()
    // The step is the single switch for the inner sheet: the effect below shows or hides the
    // sheet, and EditPhoneSheetContent picks its page from the same value.
    val bottomSheetTypeState: State<PhoneVerificationStep> = viewModel.phoneVerificationStep.collectAsState()
    val keyboardController = LocalSoftwareKeyboardController.current
    val coroutineScope = rememberCoroutineScope()

    val countryPhoneDataList = viewModel.countryCodes
    // findDefaultCountry can give null. The country text then starts empty, so the field shows its
    // placeholder, and submit stays disabled until a country is picked.
    val defaultCountryData = countryPhoneDataList.findDefaultCountry()

    // The number as typed, without the country prefix; it is passed down as phoneNumber and
    // written back through the callback named onCountryCodeChanged.
    val selectedPhoneNumber = remember { mutableStateOf("") }
    val updatedPhoneNumber = selectedPhoneNumber.value

    // Display text for the read-only country field, built in the same "name prefix" format the
    // picker rows use, so a picked country and the default read alike.
    val countryText =
        remember { mutableStateOf(if (defaultCountryData != null) "${defaultCountryData.name} ${defaultCountryData.prefix}" else "") }
    val currentCountry = countryText.value

    // The chosen country: its countryCode feeds validation and the phone field's prefix, and its
    // prefix is prepended to the number on submit.
    val selectedCountryCode = remember { mutableStateOf(defaultCountryData) }
    val countryPhoneData: CountryPhoneData? = selectedCountryCode.value

    // The inner sheet's state, shared by EditPhoneModalSheet and EditPhoneSheetContent;
    // skipHalfExpanded makes show() open the sheet fully.
    val countryCodeSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )

    // Keyed only on the typed number, so the captured country is re-read only when the number
    // changes. Picking a country clears the number first, so the key changes then too, unless the
    // number was already empty, where the result is false anyway. Example: number "" gives false
    // without calling isValidPhoneNumber, and a non-blank number with a null country also gives
    // false before validation runs.
    val isSubmitEnabled = remember(updatedPhoneNumber) {
        derivedStateOf {
            updatedPhoneNumber.isNotBlank() &&
                    countryPhoneData != null &&
                    viewModel.isValidPhoneNumber(updatedPhoneNumber, countryPhoneData.countryCode)
        }
    }

    val bottomSheetResource = bottomSheetTypeState.value

    // Restarts on each new step value. Any step other than ResendCodeStep opens the inner sheet,
    // so showing the picker or the code screen only needs the view model's step to change. Both
    // hide() and show() suspend until the sheet's animation ends.
    LaunchedEffect(bottomSheetResource) {
        if (bottomSheetTypeState.value == PhoneVerificationStep.ResendCodeStep) {
            countryCodeSheetState.hide()
        } else {
            countryCodeSheetState.show()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // sheetState belongs to the caller, who opens and closes this outer sheet. The callbacks
        // map as written: onCountrySelected stores the country, onPhoneDataChanged stores the
        // country text and onCountryCodeChanged stores the typed number.
        BmxReusableModalBottomSheetLayout(
            modalBottomSheetState = sheetState,
            bottomSheetContent = {
                EditPhoneModalSheet(
                    sheetState = countryCodeSheetState,
                    viewModel = viewModel,
                    countryCodes = countryPhoneDataList,
                    selectedCountry = countryPhoneData,
                    onCountrySelected = {
                        selectedCountryCode.value = it
                    },
                    onPhoneDataChanged = {
                        countryText.value = it
                    },
                    onCountryCodeChanged = {
                        selectedPhoneNumber.value = it
                    },
                    scope = coroutineScope,
                    bottomSheetTypeState = bottomSheetTypeState,
                    controller = keyboardController,
                    onDismiss = onDismiss,
                    phoneNumber = updatedPhoneNumber,
                    focusManager = focusManager,
                    currentCountry = currentCountry,
                    sendOtpStatusState = sendOtpStatusState,
                    verifyOtpStatusState = verifyOtpStatusState,
                    isSubmitEnabled = isSubmitEnabled,
                )
            },
            content = {},
        )

        // Error popup for sending the code, fed by toAccountApiFailed on the current send status,
        // or null when there is no status yet. Retry does not resend: both buttons only reset the
        // status, and the user taps submit again.
        BmxActivityIndicatorPopup(
            apiFailed = sendOtpStatusState.value?.toAccountApiFailed(),
            onRetry = { viewModel.resetSendOtpStatus() },
            onCloseTap = { viewModel.resetSendOtpStatus() },
        )

        // The same for verifying the code, with a fixed wrong-code message; both buttons reset the
        // verify status so a new code can be tried.
        BmxActivityIndicatorPopup(
            apiFailed = verifyOtpStatusState.value?.toAccountApiFailed(),
            onRetry = { viewModel.resetVerifyOtpStatus() },
            onCloseTap = { viewModel.resetVerifyOtpStatus() },
            errorMessage = stringResource(R.string.change_phone_otp_wrong_otp),
        )
    }
}

/**
 * Nests a second sheet layout inside the outer sheet. Its content is the phone form; its sheet,
 * driven by the shared countryCodeSheetState, is the country picker or the code screen from
 * EditPhoneSheetContent. It holds no state of its own and only routes callbacks. The step is read
 * from the State here, so a step change recomposes this sheet content.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun EditPhoneModalSheet(
    sheetState: ModalBottomSheetState,
    viewModel: AccountPreferencesViewModel,
    countryCodes: List<CountryPhoneData>,
    selectedCountry: CountryPhoneData?,
    onCountrySelected: (CountryPhoneData) -> Unit,
    onPhoneDataChanged: (String) -> Unit,
    onCountryCodeChanged: (String) -> Unit,
    scope: CoroutineScope,
    bottomSheetTypeState: State<PhoneVerificationStep>,
    controller: SoftwareKeyboardController?,
    onDismiss: () -> Unit,
    phoneNumber: String,
    focusManager: FocusManager,
    currentCountry: String,
    sendOtpStatusState: State<Resource<Boolean>?>,
    verifyOtpStatusState: State<Resource<Boolean>?>,
    isSubmitEnabled: State<Boolean>,
) {
    BmxReusableModalBottomSheetLayout(
        isEnabled = true,
        modalBottomSheetState = sheetState,
        bottomSheetContent = {
            EditPhoneSheetContent(
                bottomSheetType = bottomSheetTypeState.value,
                viewModel = viewModel,
                countryCodes = countryCodes,
                selectedCountry = selectedCountry,
                sheetState = sheetState,
                setSelectedCode = onPhoneDataChanged,
                setSelectedCountryPhoneData = { newData ->
                    // A new country clears the typed phone number
                    onCountryCodeChanged("")
                    onCountrySelected(newData)
                },
                scope = scope
            )
        },
        content = {

            EditPhoneInputContent(
                controller = controller,
                onDismiss = onDismiss,
                selectedCountry = selectedCountry,
                phoneNumber = phoneNumber,
                onCountryCodeChanged = onCountryCodeChanged,
                focusManager = focusManager,
                viewModel = viewModel,
                currentCountry = currentCountry,
                sendOtpStatusState = sendOtpStatusState,
                verifyOtpStatusState = verifyOtpStatusState,
                isSubmitEnabled = isSubmitEnabled,
            )

        },
    )
}

/**
 * Phone-number form shown beneath the inner sheet: a read-only country field that opens the
 * picker, the number field and the submit button. It also reacts to both statuses, moving on to
 * code entry after a successful send and finishing the edit after a successful verify.
 */
@Composable
private fun EditPhoneInputContent(
    controller: SoftwareKeyboardController?,
    onDismiss: () -> Unit,
    selectedCountry: CountryPhoneData?,
    phoneNumber: String,
    onCountryCodeChanged: (String) -> Unit,
    focusManager: FocusManager,
    viewModel: AccountPreferencesViewModel,
    currentCountry: String,
    sendOtpStatusState: State<Resource<Boolean>?>,
    verifyOtpStatusState: State<Resource<Boolean>?>,
    isSubmitEnabled: State<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ButterflyThemeAccessor.colors.main.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // Closing hides the soft keyboard before calling onDismiss.
            ModalTopBarWithIcon(
                title = stringResource(R.string.edit_phone_number),
                icon = painterResource(id = R.drawable.ic_close_x_bmx),
                onClick = {
                    hideKeyboardAndDismiss(controller, onDismiss)
                },
            )
        }
        Box(
            modifier = Modifier
                .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 16.dp)
                .background(color = ButterflyThemeAccessor.colors.main.background)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.account_phone_disclaimer),
                    color = ButterflyThemeAccessor.colors.main.text,
                    style = ButterflyThemeAccessor.typography.body
                )
                Spacer(modifier = Modifier.height(24.dp))

                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The field shows currentCountry but ignores edits, since onValueChange does
                    // nothing; the overlay below also catches taps, so the field never takes
                    // input.
                    BasicTextField(
                        value = currentCountry,
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = ButterflyThemeAccessor.typography.input.copy(
                            color = ButterflyThemeAccessor.colors.input.text,
                        ),
                        keyboardOptions = KeyboardOptions.Default.copy(
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                controller?.hide()
                            },
                        ),
                        singleLine = true,
                        maxLines = 1,
                        cursorBrush = SolidColor(ButterflyThemeAccessor.colors.input.cursor),
                        decorationBox = { innerTextField ->
                            PhoneInputDecoration(
                                value = currentCountry,
                                innerTextField = innerTextField,
                            )
                        },
                    )
                    // Transparent overlay: a tap opens the country picker instead of editing the field
                    Spacer(
                        modifier = Modifier
                            .matchParentSize()
                            .background(Color.Transparent)
                            .clickable {
                                // Only changes the step; the effect in EditPhoneBottomSheet then
                                // opens the inner sheet, and EditPhoneSheetContent shows the list.
                                openCountryCodeSheet(viewModel)
                            }
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                // defaultPrefix uses countryCode, the value also passed to isValidPhoneNumber,
                // while submit prepends prefix. Every typed change goes straight to the parent's
                // number state and re-keys isSubmitEnabled.
                BmxPhoneNumberTextField(
                    defaultPrefix = selectedCountry?.countryCode,
                    phoneNumber = phoneNumber,
                    callback = onCountryCodeChanged,
                    keyboard = controller,
                )
                Spacer(modifier = Modifier.height(40.dp))

                // Enabled from the derived state, so it stays off for a blank number, for no
                // country, and for a number the view model rejects for that country.
                BmxButton(
                    text = stringResource(R.string.text_me),
                    modifier = Modifier
                        .width(126.dp)
                        .align(Alignment.CenterHorizontally),
                    isEnabled = isSubmitEnabled.value,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ButterflyThemeAccessor.colors.main.accent,
                        contentColor = ButterflyThemeAccessor.colors.main.onAccent,
                        disabledBackgroundColor = ButterflyThemeAccessor.colors.input.disabledBackground,
                        disabledContentColor = ButterflyThemeAccessor.colors.input.disabledContent,
                    ),
                ) {
                    // The reply arrives through sendOtpStatus and is handled by the effect below,
                    // not by this click.
                    submitPhoneNumber(
                        focusManager = focusManager,
                        selectedCountry = selectedCountry,
                        phoneNumber = phoneNumber,
                        viewModel = viewModel,
                    )
                }

                Spacer(modifier = Modifier.height(32.dp))

                // A sent code (SUCCESS with data true; a rejected number is SUCCESS with false, which
                // the popup reports) moves the sheet on to the verification step. This runs once per
                // send status, not on each recomposition, and the status is reset once the step is set.
                val sendOtpStatus = sendOtpStatusState.value
                LaunchedEffect(sendOtpStatus) {
                    when (sendOtpStatus?.status) {
                        Resource.Status.SUCCESS -> if (sendOtpStatus?.data == true) {
                            // Same "+1" fallback as submitPhoneNumber, so the number shown on the
                            // code screen matches the one sent; prefix "+44" and number "1234567"
                            // give "+441234567".
                            val countryCode = selectedCountry?.prefix ?: "+1"
                            viewModel.setEditPhoneNumberSheetType(
                                PhoneVerificationStep.VerifyPhoneNumber(countryCode + phoneNumber)
                            )
                            // Cleared only after the step is set; the send popup in
                            // EditPhoneBottomSheet reads this same status.
                            viewModel.resetSendOtpStatus()
                        }

                        // Errors are only logged here; the user-facing error comes from the send
                        // popup.
                        Resource.Status.ERROR -> {
                            sendOtpStatus?.message?.let { message ->
                                Logger2.log("EditPhoneBottomSheet", "Message: $message.")
                            }
                        }

                        else -> Unit
                    }
                }

                // Also checked during composition. On SUCCESS with data true (the code accepted) the
                // verified number is recorded, the step is reset and the edit is finished, in that order.
                if (verifyOtpStatusState.value?.status == Resource.Status.SUCCESS && verifyOtpStatusState.value?.data == true) {
                    viewModel.onPhoneNumberVerified()
                    viewModel.hideEditPhoneNumberSheetType()
                    viewModel.finishEditPhoneNumber()
                }
            }
        }
    }
}

/**
 * Draws the country field: a fixed label, then the placeholder or the real inner text field, then
 * a 1dp divider. innerTextField is composed only when value is not empty, so with no default
 * country the select-country text shows instead.
 */
@Composable
private fun PhoneInputDecoration(
    value: String,
    innerTextField: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = stringResource(R.string.account_preferences_phone_number_country),
            color = ButterflyThemeAccessor.colors.input.label,
            style = ButterflyThemeAccessor.typography.label.copy(lineHeight = 18.sp)
        )
        Spacer(modifier = Modifier.height(10.dp))
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            if (value.isEmpty()) {
                Text(
                    text = stringResource(R.string.account_select_country),
                    color = ButterflyThemeAccessor.colors.input.text,
                    style = ButterflyThemeAccessor.typography.placeholder
                )
            } else {
                innerTextField()
            }
        }
        Spacer(modifier = Modifier.height(6.dp))
        Divider(
            modifier = Modifier.fillMaxWidth(),
            color = ButterflyThemeAccessor.colors.input.divider,
            thickness = 1.dp
        )
    }
}

/**
 * Hides the keyboard first, so it is gone before the sheet is dismissed; a null controller just
 * skips that step.
 */
private fun hideKeyboardAndDismiss(
    controller: SoftwareKeyboardController?,
    onDismiss: () -> Unit,
) {
    controller?.hide()
    onDismiss()
}

/**
 * Opening the picker is done entirely through the step: EnterPhoneNumberStep makes the parent
 * effect show the inner sheet and EditPhoneSheetContent render CountryCodeBottomSheet.
 */
private fun openCountryCodeSheet(viewModel: AccountPreferencesViewModel) {
    viewModel.setEditPhoneNumberSheetType(PhoneVerificationStep.EnterPhoneNumberStep)
}

/**
 * Builds the full number by plain concatenation with no separator, falling back to "+1" when no
 * country is selected; prefix "+1" and number "5550100" give "+15550100". Focus is cleared first,
 * so the text field gives up input before the send starts.
 */
private fun submitPhoneNumber(
    focusManager: FocusManager,
    selectedCountry: CountryPhoneData?,
    phoneNumber: String,
    viewModel: AccountPreferencesViewModel,
) {
    focusManager.clearFocus()
    val countryCode = selectedCountry?.prefix ?: "+1"
    val sendOTPNumber = countryCode + phoneNumber
    viewModel.sendOtp(sendOTPNumber)
}

/**
 * Country list for the inner sheet. Each row shows "name prefix", the same text the parent stores
 * for the country field, and the row equal to selectedCountry is drawn in the accent color.
 * Tapping a row only calls onSelect; closing without a choice is done by the top bar.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CountryCodeBottomSheet(
    countryCodes: List<CountryPhoneData>,
    viewModel: AccountPreferencesViewModel,
    selectedCountry: CountryPhoneData?,
    onSelect: (CountryPhoneData) -> Unit,
    modalBottomSheetState: ModalBottomSheetState,
    scope: CoroutineScope,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ButterflyThemeAccessor.colors.main.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ModalTopBarWithIcon(
                title = stringResource(R.string.account_select_country),
                icon = painterResource(id = R.drawable.ic_close_x_bmx),
                onClick = {
                    scope.launch {
                        // hide() suspends, hence the launch; the step is reset only after the
                        // sheet has finished hiding.
                        modalBottomSheetState.hide()
                        viewModel.hideEditPhoneNumberSheetType()
                    }
                },
            )
        }
        LazyColumn {
            // The index is ignored. Rows are matched to the selection with ==, so a selected value
            // that equals no list entry highlights nothing.
            itemsIndexed(countryCodes) { _, countryPhoneData ->
                Text(
                    text = "${countryPhoneData.name} ${countryPhoneData.prefix}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(countryPhoneData) }
                        .padding(horizontal = 24.dp, vertical = 12.dp),
                    color = if (countryPhoneData == selectedCountry) {
                        ButterflyThemeAccessor.colors.main.accent
                    } else {
                        ButterflyThemeAccessor.colors.main.text
                    },
                    style = ButterflyThemeAccessor.typography.body,
                )
            }
        }
    }
}

/**
 * Chooses the inner sheet's page from the step and keeps the step in line with the sheet. Whenever
 * the sheet reaches Hidden, the step is reset through hideEditPhoneNumberSheetType, so a
 * swipe-down ends up like the close buttons.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EditPhoneSheetContent(
    bottomSheetType: PhoneVerificationStep,
    viewModel: AccountPreferencesViewModel,
    countryCodes: List<CountryPhoneData>,
    selectedCountry: CountryPhoneData?,
    sheetState: ModalBottomSheetState?,
    setSelectedCode: (String) -> Unit,
    setSelectedCountryPhoneData: (CountryPhoneData) -> Unit,
    scope: CoroutineScope,
) {
    // Keyed on currentValue, so it also runs on first composition; if the sheet starts Hidden, the
    // step is reset then too.
    LaunchedEffect(sheetState?.currentValue) {
        if (sheetState?.currentValue == ModalBottomSheetValue.Hidden) {
            viewModel.hideEditPhoneNumberSheetType()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        contentAlignment = Alignment.TopStart,
    ) {

        when (bottomSheetType) {
            is PhoneVerificationStep.EnterPhoneNumberStep -> {
                TrackScreenViewEffect(
                    screenId = ScreenId.EDIT_PHONE_NUMBER_COUNTRY,
                )

                // onSelect first stores the country, which also clears the typed number, then the
                // display text, then resets the step. sheetState!! relies on a non-null state,
                // which the call in EditPhoneModalSheet passes.
                CountryCodeBottomSheet(
                    countryCodes = countryCodes,
                    viewModel = viewModel,
                    selectedCountry = selectedCountry,
                    onSelect = { countryPhoneData ->
                        setSelectedCountryPhoneData(countryPhoneData)
                        setSelectedCode("${countryPhoneData.name} ${countryPhoneData.prefix}")
                        viewModel.hideEditPhoneNumberSheetType()
                    },
                    modalBottomSheetState = sheetState!!,
                    scope = scope,
                )
            }

            is PhoneVerificationStep.VerifyPhoneNumber -> {
                TrackScreenViewEffect(
                    screenId = ScreenId.VERIFY_PHONE_NUMBER,
                )

                // The number comes from the step itself, so it is the full number built when the
                // send succeeded; dismissing from this page resets the step.
                OneTimePasswordScreen(
                    phoneNumber = bottomSheetType.phoneNumber,
                    viewModel = viewModel,
                    onDismiss = viewModel::hideEditPhoneNumberSheetType,
                )
            }
            is PhoneVerificationStep.ResendCodeStep -> Unit
        }
    }
}

/**
 * Code-entry page: shows the number the code went to, takes the code and offers a resend after a
 * countdown. The countdown, resend counter and code live in remember, so they start over when the
 * page leaves and re-enters the composition. Verify hands the code to the view model; the result
 * is acted on in EditPhoneInputContent and the verify popup.
 */
@Composable
fun OneTimePasswordScreen(
    phoneNumber: String,
    viewModel: AccountPreferencesViewModel,
    onDismiss: () -> Unit,
) {
    // Seconds left on the resend timer, shown as " 00:%02d"; 7 gives " 00:07".
    var seconds by remember { mutableStateOf(30) }
    var showResend by remember { mutableStateOf(false) }
    // Count of resends; its only use here is as the effect key that restarts the timer.
    val resendCount = remember { mutableStateOf(0) }

    // Restarts the 30 second resend countdown on every resend
    LaunchedEffect(resendCount.value) {

        // Reset at the start, so a restarted countdown begins at 30 and hides the resend link
        // again.
        seconds = 30
        showResend = false

        // Thirty one-second steps take seconds from 30 to 0 before the link appears; a new key
        // cancels this loop partway through.
        repeat(30) {
            delay(1000L)
            seconds--
        }
        showResend = true

    }

    val otpCode = remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ButterflyThemeAccessor.colors.main.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The close icon resets the verify status before dismissing.
            ModalTopBarWithIcon(
                title = stringResource(R.string.verify_phone_number),
                icon = painterResource(id = R.drawable.ic_close_x_bmx),
                onClick = {
                    onVerifyOtp(
                        coroutineScope = coroutineScope,
                        viewModel = viewModel,
                        onDismiss = onDismiss,
                    )
                }
            )
        }

        Box(
            modifier = Modifier
                .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 16.dp)
                .background(color = ButterflyThemeAccessor.colors.main.background)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.account_enter_onetime_password),
                    color = ButterflyThemeAccessor.colors.main.text,
                    style = ButterflyThemeAccessor.typography.body
                )

                Text(
                    text = phoneNumber,
                    modifier = Modifier.padding(top = 12.dp),
                    style = ButterflyThemeAccessor.typography.body.copy(
                        color = ButterflyThemeAccessor.colors.main.text,
                        fontSize = 16.sp,
                    )
                )

                // Going back to a different number only dismisses, with no status reset.
                Text(
                    text = stringResource(R.string.account_want_to_use_different_phone_number),
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .clickable(
                            onClick = {
                                onChangePhoneNumber(onDismiss = onDismiss)
                            }
                        ),
                    color = ButterflyThemeAccessor.colors.main.accent,
                    style = ButterflyThemeAccessor.typography.caption,
                )

                Spacer(modifier = Modifier.height(24.dp))

                // fsMask marks the code field for masking in FullStory session capture. Every
                // change is stored as typed: KeyboardType.Number only picks the keyboard and does
                // not filter input.
                BmxTextFieldLegacy(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fsMask(),
                    value = otpCode.value,
                    onValueChange = {
                        onOtpChanged(
                            otpCode,
                            newValue = it,
                        )
                    },
                    label = stringResource(R.string.account_preferences_phone_number_confirmation_otp),
                    placeholder = stringResource(R.string.enter_code),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            onOtpKeyboardDone(
                                controller = keyboardController,
                                action = this,
                            )
                        },
                    ),
                )

                Row(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .align(Alignment.End),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Until the countdown finishes, the timer text shows; after that, a tappable
                    // resend link replaces it.
                    if (!showResend) {
                        Text(
                            text = stringResource(R.string.account_resend_code_timer),
                            color = ButterflyThemeAccessor.colors.main.text,
                            style = ButterflyThemeAccessor.typography.caption,
                        )

                        Box(
                            modifier = Modifier.width(50.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // %02d pads single digits, so the text keeps its width inside the 50dp
                            // box.
                            Text(
                                text = " 00:${String.format("%02d", seconds)}",
                                color = ButterflyThemeAccessor.colors.main.text,
                                style = ButterflyThemeAccessor.typography.caption,
                            )
                        }
                    } else {
                        Text(
                            text = stringResource(R.string.account_resend_code),
                            modifier = Modifier.clickable(
                                onClick = {
                                    onResendCode(
                                        viewModel = viewModel,
                                        phoneNumber = phoneNumber,
                                        resendCount = resendCount,
                                    )
                                }
                            ),
                            color = ButterflyThemeAccessor.colors.main.accent,
                            style = ButterflyThemeAccessor.typography.caption
                        )
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))

                // Enabled for any non-empty code; no length check is made here.
                BmxButton(
                    text = stringResource(R.string.verify),
                    modifier = Modifier
                        .width(109.dp)
                        .align(Alignment.CenterHorizontally),
                    isEnabled = otpCode.value.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ButterflyThemeAccessor.colors.main.accent,
                        contentColor = ButterflyThemeAccessor.colors.main.onAccent,
                        disabledBackgroundColor = ButterflyThemeAccessor.colors.input.disabledBackground,
                        disabledContentColor = ButterflyThemeAccessor.colors.input.disabledContent,
                    ),
                    onClick = {
                        onVerifyClicked(
                            focusManager = focusManager,
                            viewModel = viewModel,
                            otpCode = otpCode,
                        )
                    },
                )

                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

/**
 * Both steps run in order in one launched coroutine: the verify status is reset, then onDismiss
 * runs.
 */
private fun onVerifyOtp(
    coroutineScope: CoroutineScope,
    viewModel: AccountPreferencesViewModel,
    onDismiss: () -> Unit,
) {
    coroutineScope.launch {
        viewModel.resetVerifyOtpStatus()
        onDismiss()
    }
}

/**
 * Dismisses the code page only; the typed number and country stay in the parent's state.
 */
private fun onChangePhoneNumber(onDismiss: () -> Unit) {
    onDismiss()
}

/**
 * Only hides the keyboard; Done does not submit the code.
 */
private fun onOtpKeyboardDone(
    controller: SoftwareKeyboardController?,
    action: KeyboardActionScope,
) {
    controller?.hide()
}

private fun onOtpChanged(
    otpCode: MutableState<String>,
    newValue: String,
) {
    otpCode.value = newValue
}

/**
 * Bumping resendCount restarts the countdown effect before the new send. phoneNumber here is the
 * full number from the step, prefix included, so it goes to sendOtp as is.
 */
private fun onResendCode(
    viewModel: AccountPreferencesViewModel,
    phoneNumber: String,
    resendCount: MutableState<Int>,
) {
    resendCount.value = resendCount.value + 1
    viewModel.sendOtp(phoneNumber)
}

/**
 * Clears focus, then passes the code as entered to verifyOtp.
 */
private fun onVerifyClicked(
    focusManager: FocusManager,
    viewModel: AccountPreferencesViewModel,
    otpCode: MutableState<String>,
) {
    focusManager.clearFocus()
    viewModel.verifyOtp(otpCode.value)
}
