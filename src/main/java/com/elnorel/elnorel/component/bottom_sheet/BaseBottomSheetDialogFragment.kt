/*
 * Shows a subclass's Compose content inside a Material bottom sheet dialog with a transparent,
 * untitled window. onCreateView hosts renderContent in a ComposeView wrapped in AppTheme. onStart
 * then opens the sheet fully expanded and closes it when it collapses, hides or slides fully away.
 * Subclasses supply renderContent and can override isDismissable to stop the user from hiding,
 * cancelling or dragging it.
 */
package com.elnorel.elnorel.component.bottom_sheet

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
import theme.AppTheme
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {
    override fun getTheme() = com.elnorel.elnorel.R.style.SupportBottomSheetTheme

    // Whether the sheet may be hidden, cancelled and dragged by the user.
    protected open fun isDismissable() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window feature is requested here, while the fragment view is still being built,
            // because a feature can only be requested before the window's content is set.
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        return ComposeView(requireContext()).apply {
            if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
                // Ties disposal of the composition to the fragment's view lifecycle, so it is
                // released when the view is destroyed.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
            }
            setContent { composeDialogContent(this@BaseBottomSheetDialogFragment) }
        }
    }

    override fun onStart() {
        super.onStart()
        // The sheet is set up after super.onStart, which shows the dialog; before that, the
        // design_bottom_sheet view may not be found and nothing would be configured.
        setupBottomSheet()
    }

    private fun setupBottomSheet() {
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                // With a peek height of 0, a collapsed sheet shows nothing, so onStateChanged
                // below treats collapse as dismissal.
                peekHeight = 0
                isHideable = isDismissable()
                isCancelable = isDismissable()
                isDraggable = isDismissable()
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded),
                        // so -1 means the sheet has left the screen.
                        if (slideOffset <= -1) {
                            dismiss()
                        }
                    }

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss()
                        }
                    }
                })
            }
        }
        // Makes the window fill the screen so the expanded sheet has the full height to use.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    @Composable
    protected abstract fun renderContent()

    @Composable
    private fun composeDialogContent(fragment: BaseBottomSheetDialogFragment) {
        AppTheme {
            composeFragmentContent(fragment)
        }
    }

    @Composable
    private fun composeFragmentContent(fragment: BaseBottomSheetDialogFragment) {
        fragment.renderContent()
    }
}
