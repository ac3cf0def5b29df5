/*
 * Hosts subclass content inside a shared sheet layout with a toolbar, which is built from toolbar
 * properties passed in the fragment arguments. onCreateView creates the outer binding, and
 * subclasses add their own view through attachContent. After layout, a listener keeps the
 * collapsed peek height equal to the root's bottom edge, so the whole content shows without
 * dragging. The toolbar's navigation icon routes to dismissSheet, which subclasses can override.
 * The binding exists only between onCreateView and onDestroyView.
 */
package com.elnorel.elnorel.ui.common.components.bottom_sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.common.dataHelpers.ToolbarProperties
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.ModalSheetBinding
import layouts.ModalSheetLayout

abstract class AutoFitModalBottomSheet : BottomSheetDialogFragment() {

    private val toolbarProperties: ToolbarProperties?
        get() = arguments?.getParcelable(ARG_TOOLBAR_PROPERTIES)

    private var binding: ModalSheetBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, since binding is null outside
     * that window.
     */
    protected val parentSheetBinding: ModalSheetBinding
        get() = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here so the theme is in place before onCreateView builds the layout from this
        // context.
        requireContext().setTheme(R.style.AppBaseMaterialTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = ModalSheetLayout(
            context = requireContext(),
            properties = toolbarProperties
        ).binding
        return parentSheetBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentSheetBinding.root.apply {
            //update peek height
            viewTreeObserver.addOnGlobalLayoutListener {
                updatePeekHeight(this@AutoFitModalBottomSheet, this)
            }
        }

        //handle nav bar click
        parentSheetBinding.toolbar.setNavigationOnClickListener {
            handleNavigationClick(this, it)
        }
    }

    private fun updatePeekHeight(sheet: AutoFitModalBottomSheet, layoutContainer: View) {
        val dialog = sheet.dialog as BottomSheetDialog
        // Runs on every layout pass, so a root laid out from 0 to 640px sets the peek to 640, and
        // later size changes update it again.
        dialog.behavior.peekHeight = layoutContainer.bottom
    }

    private fun handleNavigationClick(sheet: AutoFitModalBottomSheet, view: View) {
        this.dismissSheet()
    }

    /**
     * Attach the content view here; returns the sheet root
     */
    protected fun attachContent(contentRoot: View): View {
        parentSheetBinding.container.addView(contentRoot)
        return parentSheetBinding.root
    }

    protected open fun dismissSheet() {
        dismiss()
    }

    companion object {
        private const val ARG_TOOLBAR_PROPERTIES = "arg_toolbar_properties"
    }
}
