package app.binding.adapters

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.BindingAdapter
import app.imaging.DpConverter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.k_2
import com.elnorel.elnorel.R

object ImageBindings {

    /**
     * Loads a user image (avatar) into an ImageView, falling back on a user icon
     *  if there is no image.
     */
    @JvmStatic
    @BindingAdapter("userImage")
    fun loadUserImage(view: ImageView, imageUrl: String?) {

        Glide.with(view)
                .load(imageUrl)
                .V(R.drawable.ic_user_filled)
                .i(R.drawable.ic_user_filled)
                .i0(k_2())
                .into(view)
    }

    /**
     * Loads a url into an ImageView, falling back on the given drawable or a default photograph icon
     */
    @JvmStatic
    @BindingAdapter(value = ["imageUrl", "placeholderDrawable"], requireAll = false)
    fun loadImageWithPlaceholder(view: ImageView, imageUrl: String?, placeholderDrawable: Drawable?) {

        // Because requireAll is false, an omitted attribute arrives as null. A missing drawable
        // falls back to the photograph icon, resolved with the view's theme, and this one
        // placeholder is used for both calls below.
        val placeholder = placeholderDrawable
                ?: ResourcesCompat.getDrawable(view.resources, R.drawable.ic_photograph, view.context.theme)

        // The listener receives the view itself so it can adjust zoom on a PhotoView after
        // loading. Other ImageViews are left as they are.
        Glide.with(view)
                .load(imageUrl)
                .W(placeholder)
                .j(placeholder)
                // Set the scale type and scale levels on a PhotoView once the image is ready
                .F0(DpConverter.create(200))
                .y0(PhotoFitRequestListener(view))
                .into(view)
    }
}
