/*
 * Builds short-duration Material snackbars for a view, with text from a string resource, the
 * default body text colour, and a background chosen by kind: negative for errors, info otherwise.
 * They are returned without being shown, so callers must call show().
 */
package app.ui.snackbar

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.elnorel.elnorel.R
import com.google.android.material.snackbar.Snackbar
import resources.ResourceFetcher

class SnackbarFactory (private val resourceFetcher: ResourceFetcher){

    private fun makeSnackbar(
        view: View, @StringRes text: Int, @ColorRes bgColor: Int
    ): Snackbar {
        // Colours are resolved through resourceFetcher, not through the view's context.
        return Snackbar.make(view, resourceFetcher.getString(text), Snackbar.LENGTH_SHORT)
            .setBackgroundTint(resourceFetcher.getColor(bgColor))
            .setTextColor(resourceFetcher.getColor(R.color.body_text_default))
    }

    fun errorSnackbar(view: View, @StringRes text: Int): Snackbar {
        return makeSnackbar(
            view,
            text,
            R.color.negative_message_background
        )
    }

    fun infoSnackbar(view: View, @StringRes text: Int): Snackbar {
        return makeSnackbar(
            view,
            text,
            R.color.snackbar_info_message_background
        )
    }
}
