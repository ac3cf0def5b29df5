/*
 * A single-line Compose phone number field that keeps only the digits of each edit and reformats
 * them with libphonenumber's as-you-type formatter for the given region. The field value, the
 * formatter and a focus flag live in remembered state. Each edit rebuilds the formatted text,
 * stores it locally and reports it through onPhoneNumberChange. The decoration draws a label, a
 * hint shown only while the field is empty, and a divider whose look follows focus.
 */
package com.elnorel.elnorel.ui.compose.components.textfield

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elnorel.elnorel.R
import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.util.Locale

import theme.AppTheme

@Composable
fun BmxPhoneNumberTextField(
    region: String = Locale.getDefault().country,
    phoneNumber: String,
    onPhoneNumberChange: (String) -> Unit,
    keyboardController: SoftwareKeyboardController?,
) {
    // Keyed on phoneNumber, so a new value from the caller replaces the local text and moves the
    // cursor to its end; a caller that passes back the formatted text it received rebuilds this
    // state after each edit.
    var phoneFieldValue by remember(phoneNumber) {
        mutableStateOf(TextFieldValue(phoneNumber, selection = TextRange(phoneNumber.length)))
    }
    val phoneNumberUtil = remember { PhoneNumberUtil.getInstance() }
    // Keyed on region, so a new region builds a new formatter; the formatter keeps state between
    // calls, which is why each edit clears it first.
    var phoneNumberFormatter by remember(region) {
        mutableStateOf(phoneNumberUtil.getAsYouTypeFormatter(region))
    }
    var hasFocus by remember {
        mutableStateOf(false)
    }

    BasicTextField(
        value = phoneFieldValue,
        onValueChange = { newValue ->
            // numbers only
            val digitsOnly = newValue.text.filter { it.isDigit() }
            phoneNumberFormatter.clear()
            var formatted = ""
            for (char in digitsOnly) {
                // inputDigit returns the whole formatted text so far, so only the last result is
                // kept. Any non-digit, including separators the formatter itself added, is dropped
                // before this loop, so the full text is rebuilt from scratch on every edit.
                formatted = phoneNumberFormatter.inputDigit(char)
            }
            phoneFieldValue = TextFieldValue(
                text = formatted,
                selection = TextRange(
                    formatted.length
                )
            )
            onPhoneNumberChange(formatted)
        },
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged {
                // Only read by the divider below to pick its color and thickness.
                hasFocus = it.isFocused
            },
        textStyle = AppTheme.typography.body1.copy(
            color = AppTheme.colors.textField.text,
        ),
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                keyboardController?.hide()
            },
        ),
        singleLine = true,
        maxLines = 1,
        cursorBrush = SolidColor(AppTheme.colors.textField.text),
        decorationBox = { innerTextField ->
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(id = R.string.account_preferences_phone_number_number),
                    style = AppTheme.typography.caption.copy(lineHeight = 18.sp),
                    color = AppTheme.colors.textField.label,
                )

                Spacer(modifier = Modifier.height(10.dp))

                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The hint is drawn in the same Box as the inner field and sits behind it, at
                    // 30% alpha, only while there is no text.
                    if (phoneFieldValue.text.isEmpty()) {
                        Text(
                            text = stringResource(id = R.string.account_phone_number_hint),
                            style = AppTheme.typography.body1.copy(AppTheme.colors.textField.text.copy(alpha = 0.3f))
                        )
                    }
                    innerTextField()
                }

                Spacer(modifier = Modifier.height(6.dp))

                // When the field is focused the divider uses the primary color at 2.dp; otherwise
                // it uses the divider color at 1.dp.
                Divider(
                    modifier = Modifier.fillMaxWidth(),
                    color = if (hasFocus) AppTheme.colors.textField.primary else AppTheme.colors.textField.divider,
                    thickness = if (hasFocus) 2.dp else 1.dp,
                )

            }
        }
    )
}
