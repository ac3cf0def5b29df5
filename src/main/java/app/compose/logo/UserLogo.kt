/*
 * Loads a remote image from a URL into a cropped circle with a 1 dp outline ring in the theme
 * colour. A fallback composable shows while the image loads and after it fails.
 */
package app.compose.logo

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.theme.ThemeAccessor

import coil.compose.SubcomposeAsyncImage

@Composable
fun UserLogo(
    modifier: Modifier = Modifier,
    imageUrl: String,
    size: Dp = 52.dp,
    content: @Composable () -> Unit = { LogoRounded() },
) {
    // One content lambda serves both the loading and error slots. By default, the rounded logo
    // stands in until the image arrives and stays if loading fails. Its 52 dp matches the default
    // size.
    SubcomposeAsyncImage(
        model = imageUrl,
        contentDescription = null,
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .border(1.dp, ThemeAccessor.colors.outline, CircleShape),
        loading = {
            content.invoke()
        },
        error = {
            content.invoke()
        },
        contentScale = ContentScale.Crop
    )
}
