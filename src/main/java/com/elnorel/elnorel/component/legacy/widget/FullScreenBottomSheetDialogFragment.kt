/*
 * A bottom sheet fragment whose dialog opens fully expanded and can take over the back button.
 * onCreateDialog builds a BottomSheetDialog with a show listener that finds the
 * design_bottom_sheet view and passes its behaviour to expandSheet, which subclasses can override.
 * Back presses go to backPressCallback when it is set. onDestroy clears that callback.
 */
package com.elnorel.elnorel.component.legacy.widget

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A wrapper around normal [BottomSheetDialogFragment] that forces it to take full screen height
 */
open class FullScreenBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * When this is non-null, it replaces the default back handling completely, so the sheet stays
     * open unless the callback closes it.
     */
    var backPressCallback: (() -> Unit)? = null

    /**
     * The cast holds because onCreateDialog always creates a BottomSheetDialog. If the sheet view
     * is not found, expansion is skipped.
     */
    private fun expandOnShow(fragment: FullScreenBottomSheetDialogFragment, di: DialogInterface) {
        val bottomSheet = (di as BottomSheetDialog).findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        )
        bottomSheet?.let {
            val behaviour = BottomSheetBehavior.from(it)
            fragment.expandSheet(behaviour)
        }
    }

    /**
     * Subclasses override this to apply a different behaviour state or setup.
     */
    open fun expandSheet(behaviour: BottomSheetBehavior<*>) {
        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                if (backPressCallback != null) {
                    backPressCallback?.invoke()
                } else {
                    super.onBackPressed()
                }
            }
        }.apply {
            // Runs on every show, so the sheet expands again each time it is shown.
            setOnShowListener { di -> expandOnShow(this@FullScreenBottomSheetDialogFragment, di) }
        }
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the lambda so that it holds no references after the fragment is destroyed.
        backPressCallback = null
    }
}
