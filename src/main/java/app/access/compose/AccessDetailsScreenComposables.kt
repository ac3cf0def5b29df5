package app.access.compose

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

object AccessDetailsScreenComposables {
    /**
     * Both lambda arguments are ignored, so this content looks the same whatever the scope or
     * state holds.
     */
    val loadingContent: @Composable (SubcomposeAsyncImageScope, AsyncImagePainter.b_2.c_2) -> Unit = { _, _ ->
        showPhotoPlaceholder()
    }

    val successContent: @Composable (SubcomposeAsyncImageScope, AsyncImagePainter.b_2.b_3) -> Unit = { _, _ ->
        showPhotoLoading()
    }

    /**
     * Fixed sample data with a null photo URL and a no-op back action, for previewing the screen.
     */
    val previewContent: @Composable () -> Unit = {
        val details = AccessDetailsUi(
            date = "Today, 8:13 AM",
            locationName = "Lakeside Intercom AP",
            passcode = "ZZYX123",
            photoUrl = null
        )
        AccessDetailsScreen(details = details, onNavigationButtonClick = {})
    }
}
