/*
 * Sizes a dialog's window to the full screen width minus the given dp margin on each side, with
 * the height wrapping its content.
 */
package analytics.events

import android.content.res.Resources
import android.graphics.Rect
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import app.support.DensityUtils
import com.fullstory.FS

fun DialogFragment.setDialogWidth(dp: Float) {
    try {
        val paddingInPixels = DensityUtils.dpToPx(requireContext(), dp)
        // Screen size from the system display metrics
        val displayMetrics = Resources.getSystem().displayMetrics
        val displayRectangle = Rect(
            0,
            0,
            displayMetrics.widthPixels,
            displayMetrics.heightPixels
        )
        // The margin is taken off twice, e.g. a 1080px screen with a 48px margin gives 984px.
        val dialogWidth = (displayRectangle.width() - 2 * paddingInPixels)
        dialog?.window?.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
    } catch (e: Exception) {
        FS.log_e("DialogFragmentExt", "Can't set dialog fragment width")
    }
}
