/*
 * Hosts a Compose sheet in a full-screen Material bottom sheet dialog. Subclasses supply
 * Content(), which onCreateView wraps in AppTheme inside a ComposeView after making the dialog
 * window transparent and untitled. On each start the sheet is expanded with zero peek height, the
 * window is stretched to match its parent, and a callback dismisses the sheet once it is hidden,
 * collapsed or dragged fully down.
 */
package com.elnorel.elnorel.ui.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.Lifecycle
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    @Composable
    protected abstract fun Content()

    override fun getTheme() = R.style.SupportBottomSheetTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Android requires window features to be requested before content is added, so this
            // runs before the ComposeView exists.
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        return ComposeView(requireContext()).apply {
            if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
                // Ties disposal of the composition to the fragment's view lifecycle, so it is
                // released when the view is destroyed rather than kept alive with the dialog.
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnLifecycleDestroyed(
                        viewLifecycleOwner
                    )
                )
            }
            setContent {
                AppTheme {
                    // The sheet's own content; the view's Content() would call this lambda again.
                    this@BaseBottomSheetDialogFragment.Content()
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs the fragment removal queued by dismissal right away instead of on a later main-loop
        // pass.
        activity?.supportFragmentManager?.executePendingTransactions()
    }

    override fun onStart() {
        super.onStart()
        // super.onStart() shows the dialog, so the sheet view that setupBottomSheet looks up
        // exists only after it.
        setupBottomSheet()
    }

    private fun setupBottomSheet() {
        // Make the bottom sheet full screen
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            val sheetBehavior = BottomSheetBehavior.from(it)
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With zero peek height the collapsed state has no visible sheet, which is why the
            // callback treats collapsing like hiding.
            sheetBehavior.peekHeight = 0
            sheetBehavior.isHideable = true
            sheetBehavior.addBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // react to state change
                    if (newState == BottomSheetBehavior.STATE_HIDDEN ||
                        newState == BottomSheetBehavior.STATE_COLLAPSED
                    ) {
                        dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // react to dragging events
                    if (slideOffset <= -1) { // use slideOffset to make the action near the end of the dragging
                        dismiss()
                    }
                }
            })
        }
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
