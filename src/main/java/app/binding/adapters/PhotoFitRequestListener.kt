/*
 * Glide request listener that adjusts zoom limits once a drawable is ready. When the target is a
 * PhotoView, it switches the view to center crop. It then sets the minimum zoom from the image's
 * intrinsic size relative to the view's visible on-screen area. Both callbacks return false, so
 * Glide still applies the resource or the error drawable to the target itself.
 */
package app.binding.adapters

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView

internal class PhotoFitRequestListener(
        private val view: View
) : RequestListener<Drawable> {

    override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
    ): Boolean {
        // Returning false leaves failure handling to Glide, which shows the request's error
        // drawable.
        return false
    }

    override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
    ): Boolean {
        // Default minimum scale, kept whenever the computed ratio is not below 1.
        var tilt = 0.9f
        if (view is PhotoView) {

            view.setScaleType(ImageView.ScaleType.CENTER_CROP)

            val h = resource?.intrinsicHeight
            val w = resource?.intrinsicWidth

            if (h != null && w != null) {
                val rect   = Rect()
                        .also { this.view.getGlobalVisibleRect(it) }
                // Compares the image's shorter side with the matching visible dimension. Example:
                // an 800x600 image in a 1000 px tall visible area gives 600/1000 = 0.6, so the
                // scale levels become 0.6, 1.0 and 2.0. A zero-height area yields infinity or NaN,
                // which fails the check and keeps 0.9.
                val measure = if (h < w) {
                    h.toFloat() / rect.height()
                } else{
                    w.toFloat() / rect.width()
                }
                if (measure < 1) {
                    tilt = measure
                }
                view.setScaleLevels(tilt, 1.0f, 2.0f)
            }
        }
        return false
    }
}
