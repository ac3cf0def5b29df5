/*
 * Renders masked numeric PIN entry fields for four-digit and six-digit PINs, both built on
 * LegacyTextField with the same digit filter, number keyboard, Done action and visual
 * transformation. The caller owns the text. Each edit is filtered and passed to onValueChanged,
 * and the field only shows what comes back as value. EditPinStatus drives the error flag and the
 * status message row from ValidationRow. The six-digit variant also shows a button that calls
 * onRandomPinClicked.
 */
package pin.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import com.elnorel.elnorel.feature.account.my_pin.contracts.EditPinStatus
import com.fullstory.compose.fsMask

import app.theme.ButterflyThemeAccessor

import ui.textfield.LegacyTextField

import app.ui.button.BmxTextButton as TextButton

/**
 * Four-digit variant. Only non-Idle statuses show the validation row and its 6dp gap, always above
 * the description text. Pressing Done hides the keyboard only when a keyboardController is
 * supplied, because the default null makes the call a no-op.
 */
@Composable
fun FourDigitPinTextField(
    value: String,
    modifier: Modifier = Modifier,
    onValueChanged: (String) -> Unit = {},
    status: EditPinStatus = EditPinStatus.Idle,
    keyboardController: SoftwareKeyboardController? = null,
) {
    // Filtering happens before onValueChanged, so the caller never receives non-digit characters.
    // Length is not limited here, so "123456" reaches the caller unchanged even in the four-digit
    // field.
    LegacyTextField(
        modifier = modifier.fsMask(),
        value = value,
        onValueChange = { newValue ->
            // Keep only the digits before the first non-digit character
            var filteredText = newValue
            for (index in newValue.indices) {
                // The scan stops at the first non-digit rather than removing every non-digit. For
                // "12a3", index 2 fails isDigit, so the result is "12" and the trailing "3" is
                // dropped too. An empty input skips the loop and passes "" through.
                if (!newValue[index].isDigit()) {
                    // The substring end is exclusive, so the offending character is excluded. A
                    // non-digit at index 0 yields an empty string.
                    filteredText = newValue.substring(0, index)
                    break
                }
            }
            onValueChanged(filteredText)
        },
        label = stringResource(R.string.manage_pin_4_digit_pin_label),
        contentDescription = stringResource(R.string.manage_pin_4_digit_pin_label),
        isError = status == EditPinStatus.Error,
        visualTransformation = PairSpacingTransformation(),
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                keyboardController?.hide()
            }
        ),
        topContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With this guard, ValidationRow's Idle branch is never reached from the
                // four-digit field. That field shows no placeholder space when idle.
                if (status != EditPinStatus.Idle) {
                    ValidationRow(status = status)
                    Spacer(modifier = Modifier.height(6.dp))
                }
                // The description always renders below any status row, with its line height fixed
                // at 16sp.
                Text(
                    text = stringResource(R.string.manage_pin_4_digit_pin_description),
                    color = ButterflyThemeAccessor.instance.colors.content.textPrimary,
                    style = ButterflyThemeAccessor.instance.typography.body.copy(
                        lineHeight = 16.sp
                    )
                )
            }
        }
    )
}

/**
 * Six-digit variant. Unlike the four-digit field, it always calls ValidationRow, so the Idle state
 * still occupies the 32dp spacer. It adds a bottom text button that only forwards clicks to
 * onRandomPinClicked; any generated PIN must come back through value.
 */
@Composable
fun SixDigitPinTextField(
    value: String,
    modifier: Modifier = Modifier,
    onValueChanged: (String) -> Unit = {},
    status: EditPinStatus = EditPinStatus.Idle,
    keyboardController: SoftwareKeyboardController? = null,
    onRandomPinClicked: () -> Unit = {},
) {
    LegacyTextField(
        modifier = modifier.fsMask(),
        value = value,
        onValueChange = { newValue ->
            // Keep only the digits before the first non-digit character
            var filteredText = newValue
            for (index in newValue.indices) {
                // This is the same first-non-digit cut as the four-digit field, so "98-7" becomes
                // "98".
                if (!newValue[index].isDigit()) {
                    filteredText = newValue.substring(0, index)
                    break
                }
            }
            onValueChanged(filteredText)
        },
        label = stringResource(R.string.manage_pin_6_digit_pin_label),
        contentDescription = stringResource(R.string.manage_pin_6_digit_pin_label),
        isError = status == EditPinStatus.Error,
        visualTransformation = PairSpacingTransformation(),
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                keyboardController?.hide()
            }
        ),
        topContent = {
            ValidationRow(status = status)
        },
        bottomContent = {
            TextButton(
                text = stringResource(id = R.string.manage_pin_generate_random_pin),
                onClick = onRandomPinClicked
            )
        }
    )
}

/**
 * Draws the status line shared by both fields. Idle gives an empty full-width spacer. Every other
 * status gives an 18dp icon and a caption, both taken from the status's resource ids.
 */
@Composable
private fun ValidationRow(
    status: EditPinStatus
) {
    // The else branch covers Error and any other non-Idle status alike. Only isError in the
    // callers distinguishes Error.
    when (status) {
        EditPinStatus.Idle -> {
            Spacer(modifier = Modifier.height(32.dp).fillMaxWidth())
        }

        else -> {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The icon is decorative with a null content description, so the caption text
                // carries the meaning for accessibility.
                Image(
                    painter = painterResource(id = status.iconResId ?: 0),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The caption uses the secondary text color with a 12sp line height, in contrast
                // to the primary-colored description.
                Text(
                    text = stringResource(id = status.textResId ?: 0),
                    color = ButterflyThemeAccessor.instance.colors.content.textSecondary,
                    style = ButterflyThemeAccessor.instance.typography.caption.copy(
                        lineHeight = 12.sp
                    )
                )
            }
        }
    }
}
