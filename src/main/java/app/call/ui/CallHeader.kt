/*
 * Draws a one-line call header row: a fixed logo on the left, a centred title that ellipsizes, and
 * an optional zoom button on the right. The button appears only when showZoom is true and
 * isZoomHidden is false. Its icon shows the zoomed-out image when isZoomedOut is true and the
 * zoomed-in image otherwise. Clicks go to onZoomClick, so the caller owns the zoom state.
 */
package app.call.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import app.theme.ButterflyThemeAccessor

@Composable
fun CallHeader(
    modifier: Modifier = Modifier,
    text: String = "",
    showZoom: Boolean = false,
    isZoomedOut: Boolean = false,
    isZoomHidden: Boolean = false,
    onZoomClick: () -> Unit = {}
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // An Unspecified tint keeps the drawable's own colours instead of the content colour.
        Icon(
            painter = painterResource(id = R.drawable.ic_butterfly),
            contentDescription = null, // decorative
            modifier = Modifier.height(28.dp),
            tint = Color.Unspecified
        )
        // The weights split the space left after the logo and button: 0.1, 0.9 and 0.1 out of 1.1
        // in total, so the title gets about 82 percent and each spacer about 9 percent.
        Spacer(modifier = Modifier.weight(0.1f))
        Text(
            text = text,
            modifier = Modifier.weight(0.9f),
            color = ButterflyThemeAccessor.colors.text.primary,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ButterflyThemeAccessor.typography.title
        )
        Spacer(modifier = Modifier.weight(0.1f))
        // When the button is absent the weights still apply, so the title stays centred between
        // the two spacers in the space to the right of the logo.
        if (showZoom && !isZoomHidden) {
            IconButton(
                onClick = onZoomClick,
                modifier = Modifier.size(18.dp)
            ) {
                if (isZoomedOut) {
                    Icon(
                        painter = painterResource(id = R.drawable.bt_zoom_out),
                        contentDescription = null,
                        modifier = Modifier.height(18.dp),
                        tint = Color.Unspecified
                    )
                } else {
                    Icon(
                        painter = painterResource(id = R.drawable.bt_zoom_in),
                        contentDescription = null,
                        modifier = Modifier.height(18.dp),
                        tint = Color.Unspecified
                    )
                }
            }
        }
    }
}
