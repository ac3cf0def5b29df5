/*
 * Shows a bottom sheet that asks whether the user really wants more than one PIN and offers three
 * choices under the question. Each button click goes to a private handler. The handler may report
 * a LorraDorAction through onPinChange and then always calls onDismiss, so the caller learns the
 * choice and closes the sheet. With the default onPinChange, actions are dropped and only
 * dismissal happens.
 */
package lorrador

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxButton
import app.ui.button.BmxTextButton as TextButton
import com.elnorel.elnorel.R
import pin.state.LorraDorAction

/**
 * onDismiss is required because every button ends by calling it. onPinChange defaults to a no-op.
 */
@Composable
fun UseSeparatePinsBottomSheet(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    onPinChange: (LorraDorAction) -> Unit = {}
) {
    // The outer column only paints the theme surface colour over the caller's modifier. All
    // padding and centring live in the inner column.
    Column(
        modifier = modifier.background(ButterflyThemeAccessor.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // 24dp side padding and 32dp top and bottom padding frame the content, and the column
        // centres the text and buttons horizontally.
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 32.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Text
            Text(
                text = stringResource(R.string.manage_pin_are_you_sure_you_want_to_use_more_than_one_pin),
                color = ButterflyThemeAccessor.colors.text.primary,
                textAlign = TextAlign.Center,
                style = ButterflyThemeAccessor.typography.body,
            )

            // The larger 56dp gap separates the question from the buttons, while the 24dp spacers
            // below keep the buttons evenly apart.
            Spacer(modifier = Modifier.height(56.dp))

            // Button 1
            BmxButton.Button(
                text = stringResource(R.string.manage_pin_yes_use_separate_pins),
                onClick = { onUseSeparatePinsClick(onPinChange, onDismiss) }
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Button 2
            TextButton(
                text = stringResource(R.string.manage_pin_give_me_one_6_digit_pin_instead),
                onClick = { onGiveMeOnePinClick(onPinChange, onDismiss) }
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Button 3
            TextButton(
                text = stringResource(R.string.manage_pin_cancel),
                onClick = { onCancelClick(onDismiss) }
            )
        }
    }
}

/**
 * Reports LorraDorAction.Dismiss and then closes the sheet.
 */
private fun onUseSeparatePinsClick(
    onPinChange: (LorraDorAction) -> Unit,
    onDismiss: () -> Unit
) {
    // Handle "Yes, use separate pins" click
    onPinChange(LorraDorAction.Dismiss)
    // Runs after onPinChange so the action is delivered before the sheet is dismissed.
    onDismiss()
}

/**
 * Reports ChangeUseOnePin(true) so the caller can switch to a single PIN, then closes the sheet in
 * the same order as the other handler.
 */
private fun onGiveMeOnePinClick(
    onPinChange: (LorraDorAction) -> Unit,
    onDismiss: () -> Unit
) {
    // Handle "Give me one 6-digit pin instead" click
    onPinChange(LorraDorAction.ChangeUseOnePin(true))
    onDismiss()
}

/**
 * Sends no LorraDorAction, so the PIN setup is left unchanged.
 */
private fun onCancelClick(onDismiss: () -> Unit) {
    // Handle "Cancel" click
    onDismiss()
}
