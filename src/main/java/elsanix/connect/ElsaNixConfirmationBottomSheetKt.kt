/*
 * Shows a confirmation sheet that either removes or connects ElsaNix, with the isRemove flag
 * choosing every text and the action button. An outer column paints the themed background, and a
 * padded, centered inner column stacks the title, description, action button and cancel button.
 * The sheet reports choices only through two callbacks: the action button sends a RalvaTiaEvent to
 * onEvent, and dismissal goes through onCancel, so the caller decides when the sheet closes.
 */
package elsanix.connect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.theme.ButterflyThemeAccessor as AppTheme
import app.ui.button.BmxPrimaryButton as PrimaryButton
import app.ui.button.BmxRedButton as RedButton
import app.ui.button.BmxTextButton as TextButton

import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.smart_locks.RalvaTiaEvent

/**
 * isRemove defaults to true, so a caller that passes nothing gets the remove variant, and both
 * callbacks default to doing nothing.
 */
@Composable
fun ElsaNixConfirmationBottomSheet(
    modifier: Modifier = Modifier,
    isRemove: Boolean = true,
    onEvent: (RalvaTiaEvent) -> Unit = {},
    onCancel: () -> Unit = {}
) {

    // The background is added after the caller's modifier, so any padding the caller sets stays
    // outside the painted area.
    Column(
        modifier = modifier.background(AppTheme.colors.background.primary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {


        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 32.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Title and description both switch on isRemove, so each mode always shows a matching
            // pair of strings.
            Text(
                text = stringResource(
                    if (isRemove) R.string.my_acess_elsanix_account_remove_confirmation_title
                    else R.string.my_acess_elsanix_account_confirmation_title

                ),
                style = AppTheme.typography.title,
                color = AppTheme.colors.text.primary,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = stringResource(
                    if (isRemove) R.string.my_acess_elsanix_account_remove_confirmation_description
                    else R.string.my_acess_elsanix_account_confirmation_description
                ),
                style = AppTheme.typography.body,
                color = AppTheme.colors.text.primary,
                textAlign = TextAlign.Center
            )

            // The 56dp gap sets the buttons apart from the text more strongly than the 16dp gap
            // between title and description.
            Spacer(modifier = Modifier.height(56.dp))

            // In remove mode the click sends RemoveElsaNixEvent and then calls onCancel, so the
            // sheet is dismissed right after the event. In connect mode only ConnectElsaNixEvent
            // is sent, and closing is left to the caller.
            if (isRemove) {
                RedButton(
                    text = stringResource(R.string.my_acess_elsanix_account_confirmation_remove),
                    onClick = {
                        onEvent(RalvaTiaEvent.RemoveElsaNixEvent)
                        onCancel()
                    })
            } else {
                PrimaryButton(
                    text = stringResource(R.string.my_acess_elsanix_account_confirmation_continue),
                    onClick = {
                        onEvent(RalvaTiaEvent.ConnectElsaNixEvent)
                    })

            }

            Spacer(modifier = Modifier.height(20.dp))

            // Cancel emits no RalvaTiaEvent and only hands control back through onCancel.
            TextButton(
                text = stringResource(R.string.my_acess_elsanix_account_confirmation_cancel),
                onClick = {
                    onCancel()
                }
            )
        }

    }
}
