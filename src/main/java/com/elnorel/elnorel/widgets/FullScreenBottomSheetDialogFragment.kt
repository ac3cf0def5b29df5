/*
 * Base fragment for bottom sheets that open at full height and already expanded. onCreateDialog
 * builds a BottomSheetDialog with the fragment's theme. Every time the dialog is shown, it finds
 * the Material sheet container, stretches its height to match the parent and sets its behavior to
 * expanded.
 */
package com.elnorel.elnorel.widgets

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.elnorel.elnorel.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class FullScreenBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        dialog.setOnShowListener { di: DialogInterface ->

            val bottomSheetDialog = di as BottomSheetDialog

            // Get the bottom sheet view
            val bottomSheet = bottomSheetDialog.findViewById<View>(
                R.id.design_bottom_sheet
            )
            // If the container id is not found, the dialog shows with its default height and
            // state.
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                setFullHeight(bottomSheet)
                // Setting expanded skips the collapsed peek position the sheet would otherwise
                // open at.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        return dialog
    }

    private fun setFullHeight(view: View) {
        val layoutParams = view.layoutParams
        // Reassigning layoutParams requests a new layout; changing the height field alone would
        // not.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = layoutParams
    }

}
