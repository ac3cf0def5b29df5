/*
 * Loads the caller image from the given string through Coil and shows a centered spinner until the
 * image is ready.
 */
package com.elnorel.elnorel.ui.incoming_call.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import coil.compose.SubcomposeAsyncImage

@Composable
fun CallerPreview(
    image: String,
    modifier: Modifier = Modifier,
) {
    // The null content description leaves the picture unlabeled for accessibility services.
    SubcomposeAsyncImage(
        model = image,
        loading = {
            Box(contentAlignment = Alignment.Center) {
                IncomingCallLoadingIndicator()
            }
        },
        contentDescription = null,
        modifier = modifier,
    )
}
