/*
 * Builds the edit-phone bottom sheet in Compose and reacts to the results of sending a number and
 * verifying a code. A private data class holding a phone number draws a field decoration: a title,
 * then either a placeholder or the inner text field, then a divider. The public composable stacks
 * a top bar, a disclaimer, a text field covered by a clickable overlay, a phone number field and a
 * send button. Click and keyboard handlers are small objects built from the current arguments on
 * each composition. A successful send moves the model to phone verification, and a successful
 * verification reloads the user and resets the model's states.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnorel.elnorel.R
import theme.AppTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import com.elnorel.elnorel.legacy.Resource
import com.elnorel.elnorel.legacy.preferences.changephone.number.data.CountryCode
import com.elnorel.elnorel.ui.account_preferences.AccountPreferenceEvent
import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.textfield.BmxPhoneNumberTextField
import com.elnorel.elnorel.widgets.composables.ModalTopBar
import m8.Logger

/**
 * Holds only the phone number that decides whether the placeholder or the real field content is
 * drawn.
 */
private data class EditPhoneBottomSheetContent(
    private val phoneNumber: String
) {

    /**
     * Meant as a decoration box: when phoneNumber is empty, innerTextField is not called at all,
     * so the field's own text is not composed.
     */
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {

        // START COLUMN PHONE INPUT
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // START TEXT PHONE INPUT TITLE
            Text(
                text = stringResource(R.string.account_preferences_phone_number_country),
                color = AppTheme.colors.base.text,
                style = AppTheme.typography.title.copy(
                    fontSize = 18.sp
                )
            )
            Spacer(Modifier.height(10.dp))
            // END TEXT PHONE INPUT TITLE


            // START BASIC TEXT FIELD

            Box(
                Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {

                // An empty number shows the select-country placeholder in the placeholder colour;
                // any other value shows the field passed in.
                if (phoneNumber.isEmpty()) {
                    Text(
                        text = stringResource(R.string.account_select_country),
                        color = AppTheme.colors.base.placeholder,
                        style = AppTheme.typography.body
                    )
                } else {
                    // basic text field content
                    innerTextField()
                }

            }
            // END BASIC TEXT FIELD

            Spacer(Modifier.height(6.dp))

            // START DIVIDER
            Divider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = AppTheme.colors.base.divider
            )
            // END DIVIDER


        }
        // END COLUMN PHONE INPUT
    }
}


/**
 * The caller owns all state: the number, its change callback, the country code and the three State
 * holders are read here but never stored.
 */
@Composable
fun EditPhoneBottomSheetContent(
    controller: SoftwareKeyboardController?,
    onBack: () -> Unit,
    extra: Int,
    countryCode: CountryCode?,
    phoneNumber: String,
    onPhoneChange: (String) -> Unit,
    model: AccountPreferencesViewModel,
    phoneText: String,
    buttonState: State<Boolean?>,
    manager: FocusManager,
    sendPhoneState: State<Resource<Unit>?>,
    verifyOtpState: State<Resource<Unit>?>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.main.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The close icon's action is built from the keyboard controller and onBack.
        ModalTopBar(title = stringResource(id = R.string.edit_phone_number), icon = painterResource(id = R.drawable.ic_close_x_bmx), action = EditPhoneBottomSheetTopBarAction(controller, onBack),)

        // Both the text field block and the LaunchedEffect and verification check below live
        // inside this padded box.
        Box(
            modifier = Modifier
                .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 16.dp)
                .background(color = AppTheme.colors.main.background)
                .fillMaxWidth(), contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                ) {
                Text(text = stringResource(id = R.string.account_phone_disclaimer), color = AppTheme.colors.main.textSecondary, style = AppTheme.typography.caption)

                Spacer(modifier = Modifier.height(24.dp))

                // The text field and the overlay share this Box; the overlay is drawn second, so
                // it sits on top.
                Box(contentAlignment = Alignment.TopStart) {
                    // Shows phoneText as a single line; the Done key is routed to
                    // EditPhoneDoneAction with the keyboard controller.
                    BasicTextField(
                        value = phoneText,
                        onValueChange = EditPhoneBottomSheetValueChange(),
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = AppTheme.typography.body.copy(color = AppTheme.colors.neutral.textPrimary),
                        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = EditPhoneDoneAction(controller))
                        ,
                        singleLine = true,
                        maxLines = 1,
                        cursorBrush = SolidColor(AppTheme.colors.neutral.cursor),
                        decorationBox = EditPhoneDecorationBox(phoneText))

                    // Transparent overlay that takes the taps meant for the text above
                    Spacer(
                        modifier = Modifier
                            .matchParentSize()
                            .background(Color.Transparent)
                            .clickable(
                                onClick = EditPhoneOverlayClick(model)
                            ))
                }


                Spacer(modifier = Modifier.height(24.dp))

                // This is the number entry the send uses; newPhoneCode is null when no country
                // code is chosen.
                BmxPhoneNumberTextField(
                    newPhoneCode = countryCode?.code,
                    newPhoneNumber = phoneNumber,
                    onNewPhoneNumberChange = onPhoneChange,
                    keyboardController = controller)

                Spacer(modifier = Modifier.height(40.dp))

                // Enabled comes from buttonState through readButtonEnabled, and the click handler
                // captures the countryCode and phoneNumber of the latest composition.
                BmxButton(
                    text = stringResource(id = R.string.text_me), modifier = Modifier
                        .width(126.dp)
                        .align(Alignment.CenterHorizontally)
                    , enabled = readButtonEnabled(buttonState),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppTheme.colors.main.buttonBackground,
                        contentColor = AppTheme.colors.main.buttonContent,
                        disabledBackgroundColor = AppTheme.colors.neutral.disabledBackground,
                        disabledContentColor = AppTheme.colors.neutral.disabledContent
                    )
                    ,onClick = EditPhoneButtonClick(manager, countryCode, phoneNumber, model)
                )
                Spacer(modifier = Modifier.height(32.dp))
            }

            // Once the number is sent, move on with the full number (dial code defaults to +1)
            val sendPhoneResource = readSendPhoneResource(sendPhoneState)
            // This check runs once each time the resource changes, not on every recomposition.
            // A null resource matches neither branch.
            LaunchedEffect(sendPhoneResource) {
                // Only SUCCESS and ERROR act; LOADING or any other status and a null resource fall
                // to the empty branch.
                when (sendPhoneResource?.status) {
                    Resource.Status.SUCCESS -> {
                        // The event carries the dial code plus the number; with countryCode null
                        // and phoneNumber "5551234" it becomes "+15551234".
                        model.setMenuCategory(
                            AccountPreferenceEvent.PhoneVerification("${countryCode?.dialCode ?: "+1"}$phoneNumber")
                        )
                    }
                    Resource.Status.ERROR -> {
                        // A null message logs nothing; the sheet stays as it is on error.
                        sendPhoneResource?.message?.let { message ->
                            Logger.log("EditPhoneBottomSheet", "Message: $message.")
                        }
                    }
                    else -> Unit
                }
            }

            // This check sits in the composition body, not in an effect, so it repeats each time
            // this content recomposes while the status is SUCCESS.
            val verifyResource = readVerifyOtpResource(verifyOtpState)
            if (verifyResource?.status == Resource.Status.SUCCESS) {
                // The user is reloaded first, then the send and verify resources and the call
                // preference state are reset.
                model.reloadCurrentUser()
                model.resetResources()
                model.resetCallPreferenceState()
            }
        }
    }
}
