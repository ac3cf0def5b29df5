/*
 * Shows a bottom sheet that confirms an account is connected, with a title, a description, an
 * illustration and two actions. The primary button calls onDismiss and then onShowMeHow. The
 * secondary text button calls only onDismiss. The composable holds no state, so the caller decides
 * what each callback does.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.smart_locks.bottom_sheets.connect_salto_ks

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.components.button.Button
import com.elnorel.elnorel.ui.compose.components.button.TextButton

import theme.AppTheme

/**
 * Both callbacks default to empty lambdas, so a caller that passes neither gets buttons that do
 * nothing when tapped.
 */
@Composable
fun ElsaNixConnectedBottomSheet(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit = {},
    onShowMeHow: () -> Unit = {},
) {
    // The caller's modifier and the surface background go on this outer column, while the padding
    // sits on the inner one. That way the background also fills the 24dp and 32dp margins rather
    // than stopping at the content.
    Column(
        modifier = modifier.background(AppTheme.colors.surface.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Children are centred here, which overrides the outer Start alignment for everything
        // inside the padded area.
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.my_acess_elsanix_account_connected),
                color = AppTheme.colors.content.title,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.title,
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.my_acess_elsanix_account_description),
                color = AppTheme.colors.surface.secondaryText,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.body,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // A null contentDescription makes accessibility services skip the illustration as
            // decorative. Only its height is fixed at 207dp.
            Image(
                painter = painterResource(id = R.drawable.ic_smartphone_mobile_key),
                modifier = Modifier.height(207.dp),
                contentDescription = null
            )
            Spacer(modifier = Modifier.height(56.dp))
            Button(
                text = stringResource(R.string.my_acess_elsanix_account_show_me_how),
                onClick = {
                    // Close this sheet before opening the instructions
                    onDismiss.invoke()
                    onShowMeHow.invoke()
                }
            )
            Spacer(modifier = Modifier.height(20.dp))
            // Unlike the primary button, this one closes the sheet without opening any follow-up.
            TextButton(
                text = stringResource(R.string.my_acess_elsanix_account_cancel),
                onClick = { onDismiss.invoke() }
            )
        }
    }
}
