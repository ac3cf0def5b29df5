package resources

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * Reads the app's strings and colours through the given context (its locale and theme).
 */
class ResourceFetcher(private val context: Context) {

    fun getString(@StringRes resId: Int): String = context.getString(resId)

    @ColorInt
    fun getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(context, resId)
}
