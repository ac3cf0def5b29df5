/*
 * Draws one smart-lock integration as a 90dp rounded, elevated card that the whole card area makes
 * clickable. The card shows the provider's logo on the left, a centred connected or not-connected
 * label, and a chevron on the right. All of it is read from the passed IntegrationStatus, so the
 * caller rebuilds the item to reflect a change in connection state.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.smart_locks.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import integration.IntegrationStatus
import theme.AppTheme

/**
 * The onClick default does nothing, so a card used without a handler still shows press feedback
 * but has no effect.
 */
@Composable
fun SmartLockItem(
    state: IntegrationStatus,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // clickable comes after height, so the tap target is the full 90dp card rather than only its
    // children.
    Card(
        modifier = modifier
            .height(90.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(20.dp),
        backgroundColor = AppTheme.colors.main.surface,
        elevation = 6.dp
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The logo comes from the provider's logoId and takes the row's full height, cropped
            // to fill its bounds; a null description keeps this decorative image out of
            // accessibility.
            Image(
                painter = painterResource(id = state.provider.logoId),
                modifier = Modifier
                    .fillMaxHeight()
                    // Only the left corners are rounded to follow the card's edge
                    .clip(RoundedCornerShape(20.dp, 0.dp, 0.dp, 20.dp)),
                contentDescription = null,
                contentScale = ContentScale.Crop
            )
            // weight(1f) gives the label all width left between logo and chevron, so centring is
            // within that gap; for example, isConnected true picks the connected string, and
            // anything else picks the not-connected one.
            Text(
                text = stringResource(
                    if (state.isConnected) R.string.my_access_smart_lock_connected
                    else R.string.my_access_smart_lock_not_connected
                ),
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.body1,
                color = AppTheme.colors.main.text,
                textAlign = TextAlign.Center
            )
            // Decorative chevron kept 10dp from the card's right edge.
            Icon(
                modifier = Modifier.padding(end = 10.dp),
                painter = painterResource(id = R.drawable.ic_chevron_arrow_right),
                contentDescription = null,
                tint = AppTheme.colors.main.icon
            )
        }
    }
}
