/*
 * Builds a progress dialog in code, showing either a bare spinner or a spinner followed by a
 * message. The constructor is private, so create is the only way to get one. It picks the layout
 * based on whether a string resource id is given, and it returns the dialog without showing it.
 */
package app.ui.widgets

import android.app.AlertDialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import app.support.DensityUtils

class LoadingDialog private constructor(context: Context) : AlertDialog(context) {
    companion object {
        fun create(context: Context, @StringRes messageId: Int? = null): LoadingDialog {
            val dialog = LoadingDialog(context)
            val progress = ProgressBar(context)
            // 20 dp converted to pixels for the current density; it serves as the uniform padding
            // in both layouts.
            val padding = DensityUtils.dpToPx(context, 20f)
            // With no message, the padded spinner alone becomes the dialog's view.
            if (messageId == null) {
                progress.setPadding(padding, padding, padding, padding)
                dialog.setView(progress)
                return dialog
            }
            val layout = LinearLayout(context)
            layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layout.orientation = LinearLayout.HORIZONTAL
            layout.gravity = Gravity.CENTER_VERTICAL
            layout.setPadding(padding, padding, padding, padding)
            layout.addView(progress)
            val message = TextView(context)
            // The size is in sp, so it follows the user's font scale.
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            message.setText(messageId)
            // Only left padding is set, to leave a gap between the spinner and the text.
            message.setPadding(padding, 0, 0, 0)
            layout.addView(message)
            dialog.setView(layout)
            return dialog
        }
    }
}
