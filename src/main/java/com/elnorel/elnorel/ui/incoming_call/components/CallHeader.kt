/*
 * Draws the incoming-call header as one full-width row: a fixed logo icon, a centred single-line
 * title and, optionally, a zoom toggle button at the end. Spacers and weights divide the leftover
 * width between the title and its gaps. The zoom icon reflects the zoomedOut flag passed in by the
 * caller, which also handles the click.
 */
package com.elnorel.elnorel.ui.incoming_call.components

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
import com.elnorel.elnorel.ui.compose.theme.AppTheme

/**
 * Header component for the incoming call.
 *
 * @param title The UI title to be displayed.
 * @param showZoom Whether the zoom button is shown.
 * @param zoomedOut Whether the view is zoomed out.
 * @param zoomDisabled Whether zoom is disabled, which hides the zoom button.
 * @param onZoomClick On zoom click handler.
 */
@Composable
fun CallHeader(
    modifier: Modifier = Modifier,
    title: String = "",
    showZoom: Boolean = false,
    zoomedOut: Boolean = false,
    zoomDisabled: Boolean = false,
    onZoomClick: () -> Unit = {},
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Color.Unspecified leaves the drawable in its own colours instead of tinting it.
        Icon(
            modifier = Modifier.height(28.dp),
            painter = painterResource(id = R.drawable.ic_butterfly),
            contentDescription = null,
            tint = Color.Unspecified,
        )
        // Weights 0.1, 0.9 and 0.1 share the width left after the logo and zoom button, so the
        // title gets 0.9/1.1, about 82%, and each gap about 9%.
        Spacer(Modifier.weight(0.1f))
        // A long title stays on one line within its weighted share and is cut with an ellipsis.
        Text(
            modifier = Modifier.weight(0.9f),
            text = title,
            color = AppTheme.colors.header.text,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.titleLarge,
        )
        Spacer(Modifier.weight(0.1f))
        // zoomDisabled overrides showZoom, so the button appears only when showZoom is true and
        // zoomDisabled is false; the trailing spacer stays either way.
        if (showZoom && !zoomDisabled) {
            IconButton(
                modifier = Modifier.size(size = 18.dp),
                onClick = onZoomClick,
            ) {
                // Shows bt_zoom_out while zoomedOut is true and bt_zoom_in otherwise; a null
                // contentDescription gives accessibility services no label for it.
                Icon(
                    modifier = Modifier.height(18.dp),
                    painter = painterResource(
                        id = if (zoomedOut) R.drawable.bt_zoom_out else R.drawable.bt_zoom_in,
                    ),
                    contentDescription = null,
                    tint = Color.Unspecified,
                )
            }
        }
    }
}
