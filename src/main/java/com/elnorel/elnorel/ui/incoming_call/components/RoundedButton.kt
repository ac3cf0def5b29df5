/*
 * Draws a tappable icon with a text label beneath it, both centred in a column that takes the
 * caller's modifier. The icon comes from a drawable resource id, with an optional alternate picked
 * by a flag, and sizes, colour and type come from AppTheme.
 */
package com.elnorel.elnorel.ui.incoming_call.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.elnorel.elnorel.ui.compose.theme.AppTheme

@Composable
fun RoundedButton(
    iconRes: Int,
    modifier: Modifier = Modifier,
    altIconRes: Int? = null,
    useMainIcon: Boolean = true,
    text: String = "",
    onClick: () -> Unit = {}
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the icon sits inside IconButton, so taps on the label below do not reach onClick.
        IconButton(
            onClick = onClick
        ) {
            // Color.Unspecified keeps the drawable's own colours instead of recolouring it.
            Icon(
                // With an alternate icon, useMainIcon chooses between the two
                painter = if (altIconRes != null) {
                    painterResource(if (useMainIcon) iconRes else altIconRes)
                } else {
                    // Without an alternate icon, useMainIcon is ignored and iconRes is always
                    // drawn.
                    painterResource(iconRes)
                },
                contentDescription = null,
                modifier = Modifier.size(AppTheme.sizes.icons.button()),
                tint = Color.Unspecified
            )
        }
        // The label is drawn even for the default empty text.
        Text(
            text = text,
            color = AppTheme.colors.text.primary(),
            style = AppTheme.typography.label()
        )
    }
}
