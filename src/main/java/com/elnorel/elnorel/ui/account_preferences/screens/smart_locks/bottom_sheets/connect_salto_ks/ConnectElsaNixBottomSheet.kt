/*
 * Renders a bottom-sheet panel with a header that has a close action, a logo card, a centered
 * description and one account button. The caller chooses the button through removeAccount: true
 * shows a red remove button and false shows a standard connect button. All user actions leave
 * through the two callbacks, so the composable holds no state of its own.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.smart_locks.bottom_sheets.connect_salto_ks

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.smart_locks.RalvaTiaEvent
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.button.RedButton
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsActionsHeader
import com.elnorel.elnorel.ui.compose.components.header.CloseAction

import theme.AppTheme

/**
 * By default removeAccount is true and both callbacks do nothing, so a caller that passes nothing
 * gets the remove button with clicks that have no effect. The modifier argument applies only to
 * the outer column.
 */
@Composable
fun ConnectElsaNixBottomSheet(
    modifier: Modifier = Modifier,
    removeAccount: Boolean = true,
    onEvent: (RalvaTiaEvent) -> Unit = {},
    onClose: () -> Unit = {},
) {
    // The background comes from the AppTheme palette, so the sheet follows the active theme. Top
    // arrangement stacks the content down from the header.
    Column(
        modifier = modifier.background(AppTheme.colors.palette.background),
        verticalArrangement = Arrangement.Top
    ) {
        // Closing only calls onClose and sends no RalvaTiaEvent.
        BmxDetailsActionsHeader(
            title = stringResource(R.string.my_acess_elsanix_account_elsanix_smart_locks),
            modifier = Modifier.fillMaxWidth(),
            action = CloseAction(onClose)
        )

        // The padding is 25dp on each side and 32dp at top and bottom. Center alignment places the
        // card, the text and the button on one axis.
        Column(
            modifier = Modifier
                .padding(horizontal = 25.dp, vertical = 32.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Card(
                shape = RoundedCornerShape(20.dp),
                elevation = 6.dp
            ) {
                // Only the height is fixed, at 89dp. With Crop the drawable fills its bounds and
                // any overflow is cut off, and the null description leaves the logo out of
                // accessibility.
                Image(
                    painter = painterResource(id = R.drawable.elsanix_logo_new),
                    modifier = Modifier.height(89.dp),
                    contentDescription = null,
                    contentScale = ContentScale.Crop
                )
            }
            // This 32dp gap, like the one below the text, matches the vertical padding, which
            // keeps the spacing even.
            Spacer(modifier = Modifier.height(32.dp))

            Text(
                text = stringResource(R.string.my_acess_elsanix_account_connect_description),
                color = AppTheme.colors.palette.text,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.body
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Both buttons send the same account event; the screen decides by current state
            if (removeAccount) {
                // The label is passed positionally as the first argument. The red style marks the
                // removal as the destructive choice.
                RedButton(
                    stringResource(R.string.my_acess_elsanix_account_remove_account), onClick = { onEvent(RalvaTiaEvent.AccountAction) }
                )
            } else {
                BmxButton(
                    stringResource(R.string.my_acess_elsanix_account_connect_account), onClick = { onEvent(RalvaTiaEvent.AccountAction) },
                )
            }
        }
    }
}
