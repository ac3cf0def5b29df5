/*
 * Renders a confirmation bottom sheet whose single remove flag switches it between a removal
 * prompt and a continue prompt, choosing the title, description and primary button together. The
 * primary button reports the choice through onEvent as a RalvaTiaEvent, and closing the sheet is
 * left to the caller through onDismiss.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.smart_locks.bottom_sheets.connect_salto_ks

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

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.smart_locks.RalvaTiaEvent
import com.elnorel.elnorel.ui.compose.components.button.Button
import com.elnorel.elnorel.ui.compose.components.button.RedButton
import com.elnorel.elnorel.ui.compose.components.button.TextButton
import theme.AppTheme

/**
 * Because remove defaults to true, a caller that omits it gets the removal variant; onEvent and
 * onDismiss default to no-ops, so without them the buttons do nothing visible.
 */
@Composable
fun ElsaNixConfirmationBottomSheet(
    modifier: Modifier = Modifier,
    remove: Boolean = true,
    onEvent: (RalvaTiaEvent) -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    // The caller's modifier and the background go on this outer column only, so the inner padding
    // below stays fixed whatever modifier the caller passes.
    Column(
        modifier = modifier
            .background(AppTheme.colors.background.primary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .padding(vertical = 32.dp, horizontal = 24.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Title and description each pick their string from the same flag, so with remove =
            // false the sheet shows the plain confirmation title and description.
            Text(
                text = stringResource(
                    if (remove) R.string.my_acess_elsanix_account_remove_confirmation_title
                    else R.string.my_acess_elsanix_account_confirmation_title
                ),
                color = AppTheme.colors.text.primary,
                style = AppTheme.typography.headline,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(
                    if (remove) R.string.my_acess_elsanix_account_remove_confirmation_description
                    else R.string.my_acess_elsanix_account_confirmation_description
                ),
                color = AppTheme.colors.text.primary,
                style = AppTheme.typography.body,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(56.dp))
            if (remove) {
                // Sends ConfirmRemove first and then calls onDismiss, so one tap both reports the
                // removal and asks the caller to close the sheet.
                RedButton(
                    text = stringResource(R.string.my_acess_elsanix_account_confirmation_remove),
                    onClick = {
                        onEvent(RalvaTiaEvent.ConfirmRemove)
                        onDismiss()
                    }
                )
            } else {
                // Unlike the removal path, this does not call onDismiss, so the sheet stays open
                // after ConfirmContinue unless whatever handles the event closes it.
                Button(
                    text = stringResource(R.string.my_acess_elsanix_account_confirmation_continue),
                    onClick = {
                        onEvent(RalvaTiaEvent.ConfirmContinue)
                    }
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            // Cancel only dismisses and sends no RalvaTiaEvent, in both modes.
            TextButton(
                text = stringResource(R.string.my_acess_elsanix_account_confirmation_cancel),
                onClick = { onDismiss() }
            )
        }
    }
}
