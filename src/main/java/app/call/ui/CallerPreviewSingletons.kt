/*
 * Supplies one shared composable lambda for an async image's loading slot; whatever painter state
 * it receives, it renders a LoadingIndicator centered in a Box.
 */
package app.call.ui

import loader.LoadingIndicator
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

internal object CallerPreviewSingletons {
    // Content shown inside the caller's SubcomposeAsyncImage while it is loading.
    val previewLambda: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State) -> Unit =
        { state ->
            PreviewContent(this, state)
        }

    /**
     * Named composable that the stored lambda forwards its receiver scope and painter state to.
     */
    @Composable
    private fun PreviewContent(
        scope: SubcomposeAsyncImageScope,
        state: AsyncImagePainter.State
    ) {
        Box(contentAlignment = Alignment.Center) {
            LoadingIndicator()
        }
    }
}
