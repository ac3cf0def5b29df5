/*
 * Draws the message_placeholder drawable as a circular 52 dp image, and gives it no content
 * description, so accessibility services skip it.
 */
package com.elnorel.elnorel.ui.door_activity.visitor_logs.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R

@Composable
fun placeholderImageLambda() {
    Image(
        painter = painterResource(id = R.drawable.message_placeholder),
        contentDescription = null,
        modifier = Modifier
            .size(52.dp)
            .clip(CircleShape)
    )
}
