package image

import android.graphics.Bitmap

/**
 * Loads the bitmap at a URL and hands it (or null) to a callback. The notification handlers reach
 * the same call as [ResultCallback.present].
 */
interface ImageLoader : ResultCallback {
    fun getBitmap(url: String?, onReceive: (Bitmap?) -> Unit)

    @Suppress("UNCHECKED_CAST")
    override fun present(value: String?, onResult: Function1<*, *>?) {
        getBitmap(value) { bitmap -> (onResult as ((Bitmap?) -> Any?)?)?.invoke(bitmap) }
    }
}
