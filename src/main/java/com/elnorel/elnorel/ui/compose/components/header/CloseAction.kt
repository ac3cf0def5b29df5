/*
 * Supplies a Channel that draws a 24 dp close icon button and runs the given callback when tapped,
 * so it can fill a header action slot.
 */
package com.elnorel.elnorel.ui.compose.components.header

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import s7.Channel

internal class CloseAction(private val onClick: () -> Unit) : Channel {
    @Composable
    override fun Widget(modifier: Modifier) {
        IconButton(
            onClick = onClick,
            modifier = modifier.size(24.dp)
        ) {
            // With a null content description, the icon gives accessibility services no label for
            // this button.
            Icon(
                painter = painterResource(id = R.drawable.ic_24_close),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(1f),
            )
        }
    }
}
