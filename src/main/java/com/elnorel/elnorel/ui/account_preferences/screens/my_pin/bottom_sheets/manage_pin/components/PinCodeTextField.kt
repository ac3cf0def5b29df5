/*
 * Draws the PIN entry fields for the manage-PIN sheet: one for a four-digit PIN and one for a
 * six-digit PIN. Both wrap BmxTextField with a number keyboard, a digit filter,
 * PinVisualTransformation, and an error flag taken from EditPinStatus. The caller holds the text,
 * gets filtered input through onValueChange and must pass it back as value. Pressing Done hides
 * the keyboard only when a controller is given. The private ValidationRow shows the status icon
 * and message under a field.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.my_pin.bottom_sheets.manage_pin.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.my_pin.contracts.EditPinStatus
import com.elnorel.elnorel.ui.compose.components.button.TextButton
import com.elnorel.elnorel.ui.compose.components.textfield.BmxTextField
import theme.AppTheme
import transformation.PinVisualTransformation

/**
 * No length cap is applied here, so any number of digits reaches onValueChange.
 */
@Composable
fun FourDigitPinTextField(
    value: String,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit = {},
    status: EditPinStatus = EditPinStatus.Idle,
    controller: SoftwareKeyboardController? = null,
) {
    // takeWhile keeps only the leading run of digits, so "12a4" becomes "12" rather than "124",
    // and a pasted "a123" becomes an empty string.
    BmxTextField(
        modifier = modifier,
        value = value,
        onValueChange = { newValue ->
            // Only allow digits
            val filtered = newValue.takeWhile { it.isDigit() }
            onValueChange(filtered)
        },
        label = stringResource(R.string.manage_pin_4_digit_pin_label),
        placeholder = stringResource(R.string.manage_pin_4_digit_pin_label), // Same as label
        isError = status == EditPinStatus.Error,
        visualTransformation = PinVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { controller?.hide() }),
        bottomContent = {
            Column {
                // When the status is Idle, ValidationRow and the 6dp gap are skipped, so the
                // description sits right under the field. Unlike the six-digit field, no space is
                // held back for a later message.
                if (status != EditPinStatus.Idle) {
                    ValidationRow(status)
                    Spacer(Modifier.height(6.dp))
                }
                // The description shows for every status, below any validation message.
                Text(
                    text = stringResource(R.string.manage_pin_4_digit_pin_description),
                    color = AppTheme.colors.content.secondary,
                    style = AppTheme.typography.body.copy(
                        lineHeight = 16.sp
                    )
                )
            }
        }
    )
}

/**
 * This field differs from the four-digit one in two ways. Its trailing button only calls
 * onGenerateRandomPin, and any generated PIN appears only once the caller updates value. Its
 * bottom content is always ValidationRow, so 32dp stays reserved while Idle.
 */
@Composable
fun SixDigitPinTextField(
    value: String,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit = {},
    status: EditPinStatus = EditPinStatus.Idle,
    controller: SoftwareKeyboardController? = null,
    onGenerateRandomPin: () -> Unit = {},
) {
    // This uses the same leading-digit filter as the four-digit field, so any other length check
    // must happen elsewhere.
    BmxTextField(
        modifier = modifier,
        value = value,
        onValueChange = { newValue ->
            // Only allow digits
            val filtered = newValue.takeWhile { it.isDigit() }
            onValueChange(filtered)
        },
        label = stringResource(R.string.manage_pin_6_digit_pin_label),
        placeholder = stringResource(R.string.manage_pin_6_digit_pin_label), // Same as label
        isError = status == EditPinStatus.Error,
        visualTransformation = PinVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = { controller?.hide() }),
        bottomContent = { ValidationRow(status) },
        trailingContent = {
            TextButton(
                text = stringResource(R.string.manage_pin_generate_random_pin),
                onClick = onGenerateRandomPin,
            )
        }
    )
}

@Composable
private fun ValidationRow(
    status: EditPinStatus,
) {
    // Only Idle is handled separately, and every other status takes the icon-and-message branch.
    when (status) {
        EditPinStatus.Idle -> {
            // Reserve space for the error text
            Spacer(Modifier.height(32.dp).fillMaxWidth())
        }

        else -> {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon has no content description, so screen readers get the status only from
                // the text beside it.
                Image(
                    painter = painterResource(status.iconResId ?: 0),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(Modifier.width(8.dp))
                // This text uses the error colour for every status that is not Idle.
                Text(
                    text = stringResource(status.textResId ?: 0),
                    color = AppTheme.colors.content.error,
                    style = AppTheme.typography.caption.copy(lineHeight = 12.sp)
                )
            }
        }
    }
}
