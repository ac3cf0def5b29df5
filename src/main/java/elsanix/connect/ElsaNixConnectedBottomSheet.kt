/*
 * Lays out a sheet body with a title, a description, an illustration and two buttons, centred in a
 * padded column over the theme's surface colour. Each button calls onDismiss. Only the primary
 * button then also calls onConfirm. Both callbacks default to no-ops.
 */
package elsanix.connect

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

import app.theme.ThemeAccessor

import app.ui.button.BmxButton as Button
import app.ui.button.BmxTextButton as TextButton

/**
 * Holds no state. Text comes from string resources, and colours and type styles come from
 * ThemeAccessor, so the caller controls when the sheet closes and what happens through the two
 * callbacks.
 */
@Composable
fun ElsaNixConnectedBottomSheet(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = {}
){
    // The outer column takes the caller's modifier and paints the background. Padding belongs to
    // the inner column, so it falls inside the coloured area.
    Column(
        modifier = modifier.background(ThemeAccessor.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        Column(
            modifier = Modifier.padding(vertical = 32.dp, horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            Text(
                text = stringResource(R.string.my_acess_elsanix_account_connected),
                color = ThemeAccessor.colors.text.primary,
                textAlign = TextAlign.Center,
                style = ThemeAccessor.typography.titleMedium
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.my_acess_elsanix_account_description),
                color = ThemeAccessor.colors.onSurface,
                textAlign = TextAlign.Center,
                style = ThemeAccessor.typography.bodyMedium
            )
            Spacer(Modifier.height(16.dp))
            // A null contentDescription makes accessibility services skip this image, and its
            // height is fixed at 207dp.
            Image(
                modifier = Modifier.height(207.dp),
                painter = painterResource(R.drawable.ic_smartphone_mobile_key),
                contentDescription = null
            )
            Spacer(Modifier.height(56.dp))
            // onDismiss runs before onConfirm, so the close request is issued before the confirm
            // action starts.
            Button(
                text = stringResource(R.string.my_acess_elsanix_account_show_me_how),
                onClick = {
                    onDismiss()
                    onConfirm()
                }
            )
            Spacer(Modifier.height(20.dp))
            // This secondary button only calls onDismiss and never reaches onConfirm.
            TextButton(
                text = stringResource(R.string.my_acess_elsanix_account_cancel),
                onClick = {
                    onDismiss()
                }
            )
        }
    }
}
