/*
 * Renders one row for a PIN entry: a title, the PIN value beneath it, and a circular eye button at
 * the far end. The value appears as given only while visible is true; otherwise it is passed
 * through StringUtils.maskAsBullets. Neither composable stores the visibility flag, so the caller
 * owns it and must feed back the value sent to onVisibilityChange for anything to change on
 * screen.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.my_pin.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elnorel.elnorel.R

import analytics.events.StringUtils

import theme.AppTheme

@Composable
fun PinCodeItem(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    visible: Boolean = false,
    onVisibilityChange: (Boolean) -> Unit = {}
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.body.copy(
                    fontSize = 18.sp
                )
            )

            Spacer(modifier = Modifier.height(6.dp))

            // The PIN is shown in clear only while visibility is toggled on
            Text(
                text = if (visible) value else StringUtils.maskAsBullets(value),
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.caption,
            )
        }

        // The weighted spacer takes all leftover width, which pushes the icon to the row's
        // trailing edge whatever the title or value length.
        Spacer(modifier = Modifier.weight(1f))

        // A tap reports the negated flag, so false sends true; with the default no-op handler the
        // row never reveals the PIN.
        VisibilityIcon(
            modifier = Modifier.size(35.dp),
            visible = visible,
            onClick = {
                onVisibilityChange(!visible)
            }
        )
    }
}

@Composable
fun VisibilityIcon(
    modifier: Modifier = Modifier,
    visible: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The fill mirrors the current state, so the button looks active exactly while the PIN is
    // revealed.
    val backgroundColor = if (visible) {
        AppTheme.colors.activeBackground
    } else {
        AppTheme.colors.inactiveBackground
    }

    // Clipping comes before background and clickable, so both the fill and the touch ripple stay
    // inside the circle.
    Box(
        modifier = modifier
            .clip(shape = CircleShape)
            .background(color = backgroundColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_eye),
            contentDescription = null,
            tint = AppTheme.colors.icon.primary
        )
    }
}
