/*
 * Draws a 52 dp circle with the butterfly drawable centered inside, an optional fill color and an
 * optional 1 dp accent border ring.
 */
package com.elnorel.elnorel.ui.compose.components.logo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import u7.AppTheme

@Composable
fun BmxLogoRounded(
    modifier: Modifier = Modifier,
    bordered: Boolean = false,
    color: Color? = null
) {
    // Clipping comes before the background so the fill is cut to the circle, and a null color
    // falls back to transparent, leaving no fill. When not bordered, the border takes zero width
    // and a transparent color, so no ring shows.
    Box(
        modifier = modifier
            .size(52.dp)
            .clip(CircleShape)
            .background(color ?: Color.Transparent)
            .border(
                width = if (bordered) 1.dp else 0.dp,
                color = if (bordered) AppTheme.current.borders.accent else Color.Transparent,
                shape = CircleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        // The image is capped at 25 dp wide
        // inside the circle.
        Image(
            painter = painterResource(id = R.drawable.ic_butterfly),
            contentDescription = null,
            modifier = Modifier.width(25.dp)
        )
    }
}
