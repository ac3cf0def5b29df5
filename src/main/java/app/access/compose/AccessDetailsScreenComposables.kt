/*
 * Supplies fixed composable lambdas for the access details screen: image error and loading slots
 * that show a placeholder or loading indicator, and a preview of the screen filled with sample
 * data.
 */
package app.access.compose

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

object AccessDetailsScreenComposables {
    /**
     * Both lambda parameters are ignored, so every load error shows the same placeholder.
     */
    val errorContent: @Composable (SubcomposeAsyncImageScope, AsyncImagePainter.State.Error) -> Unit = { _, _ ->
        PhotoPlaceholder()
    }

    val loadingContent: @Composable (SubcomposeAsyncImageScope, AsyncImagePainter.State.Loading) -> Unit = { _, _ ->
        PhotoLoading()
    }

    val previewContent: @Composable () -> Unit = {
        val details = AccessDetailsUi(
            dateTimeText = "Today, 8:13 AM",
            accessPointName = "Lakeside Intercom AP",
            licensePlate = "ZZYX123",
            imageUrl = null
        )
        AccessDetailsScreen(state = details, onBack = {})
    }
}
