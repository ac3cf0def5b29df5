/*
 * Renders a single-line phone number input that reformats the text on every edit with
 * libphonenumber's as-you-type formatter for the chosen region, and draws its own label,
 * placeholder and focus-dependent underline. Each edit strips the text to digits, clears the
 * formatter, re-feeds every digit, moves the cursor to the end and passes the formatted string to
 * the change callback. The field state is rebuilt when the caller's phoneNumber changes, and the
 * formatter is rebuilt when the region changes. A focus flag written by the modifier and read by
 * the decoration box drives the underline style.
 */
package ui.textfield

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.fullstory.compose.fsMask
import com.google.i18n.phonenumbers.PhoneNumberUtil

import app.theme.ButterflyThemeAccessor as AppTheme

import java.util.Locale

@Composable
fun BmxPhoneNumberTextField(
    countryCode: String = Locale.getDefault().country,
    phoneNumber: String,
    onPhoneNumberChange: (String) -> Unit = {},
    keyboardController: SoftwareKeyboardController? = null,
    // The names that the account phone sheet calls: defaultPrefix (null: countryCode) for
    // countryCode, callback for onPhoneNumberChange, keyboard for keyboardController.
    defaultPrefix: String? = countryCode,
    callback: (String) -> Unit = onPhoneNumberChange,
    keyboard: SoftwareKeyboardController? = keyboardController,
) {
    // defaultPrefix defaults to countryCode, so this shadowing local only differs when a caller
    // passes a non-null defaultPrefix, and an explicit null falls back to countryCode.
    val countryCode = defaultPrefix ?: countryCode
    // callback defaults to onPhoneNumberChange, so either name works, but if both are passed,
    // callback wins and onPhoneNumberChange is ignored; keyboard and keyboardController behave the
    // same way.
    val onPhoneNumberChange = callback
    val keyboardController = keyboard
    // Keyed on phoneNumber so the field state is rebuilt with the cursor
    // at the end of the new number.
    var number by remember(phoneNumber) {
        mutableStateOf(
            TextFieldValue(
                text = phoneNumber,
                selection = TextRange(phoneNumber.length),
            )
        )
    }

    // getInstance returns a shared instance, and remember only spares the lookup on each
    // recomposition.
    val phoneNumberUtil = remember { PhoneNumberUtil.getInstance() }
    // Keyed on countryCode so a new region gets a fresh formatter; the formatter keeps the digits
    // fed so far, which is why onValueChange clears it before each use.
    var formatter by remember(countryCode) { mutableStateOf(phoneNumberUtil.getAsYouTypeFormatter(countryCode)) }
    var focused by remember { mutableStateOf(false) }

    // Callers receive the formatted string, not bare digits, and after any edit the cursor lands
    // at the end, even when the edit was made in the middle of the number.
    BasicTextField(
        value = number,
        onValueChange = { update: TextFieldValue ->
            val digits = update.text.filter { it.isDigit() }

            // Re-feed every digit so the formatter produces the full formatted number
            formatter.clear()
            var formatted = ""
            for (i in digits.indices) {
                val char = digits[i]
                // Each inputDigit call returns the whole formatted text so far, so only the last
                // result is kept; with no digits the loop is skipped and formatted stays empty,
                // clearing the field. Because separators are filtered out first, deleting only a
                // space or dash leaves the same digits and the same formatted text.
                formatted = formatter.inputDigit(char)
            }

            number = TextFieldValue(
                text = formatted,
                selection = TextRange(formatted.length),
            )

            onPhoneNumberChange(formatted)
        },
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.isFocused }
            .fsMask(),
        textStyle = AppTheme.typography.input.copy(
            color = AppTheme.colors.textInput.text,
        ),
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                keyboardController?.hide()
            }
        ),
        singleLine = true,
        maxLines = 1,
        cursorBrush = SolidColor(AppTheme.colors.textInput.text),
        decorationBox = {
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A fixed label above the input, shown whether or not the field has text.
                Text(
                    text = stringResource(R.string.account_preferences_phone_number_number),
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.typography.label.copy(lineHeight = 18.sp),
                )
                Spacer(Modifier.height(10.dp))
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    // The hint is drawn only while the text is empty, in the same Box as the inner
                    // field so both start at the top-left corner.
                    if (number.text.isEmpty()) {
                        Text(
                            stringResource(id = R.string.account_phone_number_hint),
                            style = AppTheme.typography.input.copy(
                                color = AppTheme.colors.textInput.text.copy(alpha = 0.3f)
                            )
                        )
                    }
                    // it() is the inner text field that BasicTextField passes in, and the
                    // decoration box has to call it for the input to appear.
                    it()
                }
                Spacer(Modifier.height(6.dp))

                // Focused gives a 2.dp line in the primary color, and unfocused gives a 1.dp line
                // in the divider color.
                val dividerThickness = if (focused) 2.dp else 1.dp
                val dividerColor = if (focused) {
                    AppTheme.colors.primary
                } else {
                    AppTheme.colors.divider
                }

                Divider(
                    Modifier.fillMaxWidth(),
                    color = dividerColor,
                    thickness = dividerThickness,
                    startIndent = 0.dp,
                )
            }
        }
    )
}
