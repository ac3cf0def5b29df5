/*
 * Draws a 52 dp circular badge with a 25 dp butterfly drawable centred inside. An optional fill
 * colour and an optional 1 dp outline ring in the theme colour are applied to the clipped circle.
 */
package app.compose.logo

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

import app.theme.ThemeAccessor

import com.elnorel.elnorel.R

@Composable
fun LogoRounded(
    modifier: Modifier = Modifier,
    bordered: Boolean = false,
    background: Color? = null
) {
    // Clip comes before background, so the fill stays inside the circle. When bordered is false,
    // the border is 0 dp and transparent, so no ring is visible.
    Box(
        modifier = modifier
            .size(52.dp)
            .clip(CircleShape)
            .background(background ?: Color.Transparent)
            .border(if(bordered) 1.dp else 0.dp, if(bordered) ThemeAccessor.colors.outline else Color.Transparent , CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // A null content description marks the image as decorative for accessibility services.
        Image(
            painter = painterResource(R.drawable.ic_butterfly),
            contentDescription = null,
            modifier = Modifier.width(25.dp))
    }
}
