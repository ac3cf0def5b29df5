/*
 * Draws a user's avatar from a URL as a circular, bordered image, with caller-supplied content
 * shown in its place until an image loads.
 */
package com.elnorel.elnorel.ui.compose.components.logo

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.elnorel.elnorel.ui.compose.theme.AppTheme

@Composable
fun UserLogo(
    url: String?,
    size : Dp = 52.dp,
    content: @Composable () -> Unit = { }
) {
    // Loading and error share one content slot, so the fallback stays visible unless loading
    // succeeds; Crop fills the square before the circle clip and 1 dp border are applied.
    SubcomposeAsyncImage(
        model = url,
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .border(1.dp, AppTheme.colors().palette().borderColor(), CircleShape),
        contentScale = ContentScale.Crop,
        error = {
            content()
        },
        loading = {
            content()
        }, contentDescription = null
    )
}
