package app.call.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.SubcomposeAsyncImage

/**
 * The caller's picture (its URL), in place of the video that is unavailable; the shared loading
 * lambda centres the spinner while Coil fetches it. A null description marks it decorative.
 */
@Composable
fun CallerAvatar(image: String, modifier: Modifier = Modifier) {
    SubcomposeAsyncImage(
        model = image,
        loading = CallerPreviewSingletons.previewLambda,
        contentDescription = null,
        modifier = modifier,
    )
}
