/*
 * Passes image requests to BitmapUtils.loadBitmap using the stored application context.
 */
package image

import android.content.Context
import android.graphics.Bitmap

/**
 * Implementation of ImageLoader using Glide.
 */
class GlideImageLoader(private val appContext: Context) : ImageLoader {
    override fun getBitmap(url: String?, onReceive: (Bitmap?) -> Unit) {
        BitmapUtils.loadBitmap(appContext, url, onReceive)
    }
}
