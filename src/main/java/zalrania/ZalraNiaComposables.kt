/*
 * Provides two Coil slot lambdas for SubcomposeAsyncImage. Both draw the same local
 * amenity_fallback drawable, cropped to fill the available space. One is used while the image is
 * still loading and the other when loading fails, so the user sees the same placeholder in both
 * states.
 */
package zalrania

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

import com.elnorel.elnorel.R

/**
 * Coil image slots for the reservation review screen.
 */
object ZalraNiaComposables {
    /**
     * Loading-state slot. It ignores the State.Loading argument, so the placeholder looks the same
     * throughout loading, and its null contentDescription marks it as decorative.
     */
    val fallbackImageLambda: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        {
            Image(
                painter = painterResource(id = R.drawable.amenity_fallback),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

    /**
     * Error-state slot. It ignores the State.Error details and shows the same cropped drawable as
     * the loading slot.
     */
    val errorImageLambda: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        {
            Image(
                painter = painterResource(id = R.drawable.amenity_fallback),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

}
