package app.binding.adapters

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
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
                .placeholder(R.drawable.ic_user_filled)
                .error(R.drawable.ic_user_filled)
                .transform(CircleCrop())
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
                .placeholder(placeholder)
                .error(placeholder)
                // Set the scale type and scale levels on a PhotoView once the image is ready
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .listener(PhotoFitRequestListener(view))
                .into(view)
    }
}
