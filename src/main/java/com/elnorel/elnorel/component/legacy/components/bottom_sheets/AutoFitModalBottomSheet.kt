/*
 * Hosts a subclass's content inside a shared bottom-sheet layout whose optional toolbar is set up
 * from the fragment arguments. onCreateView builds ModalBottomSheetLayout and keeps its binding,
 * and subclasses put their view into its scroll view through attachContentRoot. After each layout
 * pass, the sheet's peek height is set to the root's bottom edge so the collapsed sheet shows the
 * whole layout. The toolbar's navigation button dismisses the sheet unless a subclass overrides
 * onNavigationClicked.
 */
package com.elnorel.elnorel.component.legacy.components.bottom_sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.dataHelpers.ToolbarProperties
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.databinding.LayoutModalBottomSheetBinding

abstract class AutoFitModalBottomSheet : BottomSheetDialogFragment() {

    private var _binding: LayoutModalBottomSheetBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    protected val binding: LayoutModalBottomSheetBinding
        get() = _binding!!

    /**
     * Toolbar parameters (such as text, navigation drawable, etc) taken from the fragment arguments
     */
    private val toolbarProperties: ToolbarProperties?
        get() = arguments?.getParcelable("arg_toolbar_properties")

    /**
     * Needs binding to have been set by onCreateView first, and returns the shared root so a
     * subclass can hand it back as its view.
     */
    protected fun attachContentRoot(contentRoot: View): View {
        binding.contentScrollView.addView(contentRoot)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireContext().setTheme(R.style.AppBaseMaterialTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = ModalBottomSheetLayout(
            context = requireContext(),
            toolbarProperties = toolbarProperties
        ).binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val root = binding.root
        // The listener is never removed, so the peek height is recomputed on every layout pass and
        // follows changes in content size.
        root.viewTreeObserver.addOnGlobalLayoutListener {
            root.applyPeekHeight(this)
        }

        binding.toolbar.setNavigationOnClickListener { onNavigationClicked() }
    }

    protected open fun onNavigationClicked() {
        dismiss()
    }

    companion object {

        private fun View.applyPeekHeight(fragment: AutoFitModalBottomSheet) {
            // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog, and
            // the dialog already exists once layout runs.
            val bottomSheet = fragment.dialog as BottomSheetDialog
            val behavior = bottomSheet.behavior
            behavior.peekHeight = this.bottom
        }
    }
}
