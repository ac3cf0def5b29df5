/*
 * Draws one support request row: a tappable strip with a logo, the message cut to one line, and
 * the date, with a divider under it. The caller's modifier goes on the outer column, while onClick
 * is attached only to the row, so the divider does not react to taps.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.request_list.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnorel.elnorel.ui.compose.components.logo.BmxLogoRounded
import theme.AppTheme

@Composable
fun SupportRequestItem(
    message: String,
    date: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // clickable comes before padding, so the tap area includes the 24dp by 11dp padding around
        // the content.
        Row(
            modifier = Modifier
                .clickable { onClick() }
                .padding(horizontal = 24.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BmxLogoRounded(showLogo = true)
            Spacer(Modifier.width(6.dp))
            // weight(1f) gives the message only the width left after the logo, spacer and
            // unweighted date, so a long message ends in an ellipsis instead of pushing the date
            // off the row.
            Text(
                text = message,
                style = AppTheme.typography.body1,
                color = AppTheme.colors.text.primary,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = date,
                style = AppTheme.typography.caption.copy(fontSize = 13.sp),
                color = AppTheme.colors.text.secondary,
                modifier = Modifier.padding(start = 6.dp)
            )
        }
        Divider(color = AppTheme.colors.text.divider)
    }
}
