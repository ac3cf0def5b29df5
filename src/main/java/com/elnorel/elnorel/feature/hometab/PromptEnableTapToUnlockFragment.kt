/*
 * Bottom sheet that asks the user to enable tap to unlock and reports the answer as a Boolean to
 * its parent fragment, which must implement BooleanCallback. The enable button sets tapConfirmed,
 * reports true and dismisses. Any other dismissal, such as the toolbar close, reaches onDismiss
 * with tapConfirmed false and reports false. A confirmed prompt is therefore not also reported as
 * declined.
 */
package com.elnorel.elnorel.feature.hometab

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.PromptEnableTapToUnlockOverlayBinding
import app.sollavia.BooleanCallback
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.components.toolbar.BottomDialogToolbarView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PromptEnableTapToUnlockFragment : BottomSheetDialogFragment() {
    /**
     * Held only between onCreateView and onDestroy; requireBinding throws if it is read outside
     * that span.
     */
    private var binding: PromptEnableTapToUnlockOverlayBinding? = null
    private val requireBinding: PromptEnableTapToUnlockOverlayBinding get() = binding!!
    /**
     * Set in onAttach, before any view callback can call onResult.
     */
    private lateinit var listener: BooleanCallback

    /**
     * Lets onDismiss tell a dismissal caused by confirming apart from a close or cancel.
     */
    private var tapConfirmed = false

    private fun bindListeners() {
        requireBinding.enableButton.setOnClickListener { onConfirmClicked() }
        requireBinding.dialogToolbar.onCloseClicked = object : BottomDialogToolbarView.OnCloseClickedListener {
            override fun onClose() {
                dismiss()
            }
        }
    }

    private fun onConfirmClicked() {
        // Must be set before dismiss(), because onDismiss reads it to decide whether to send
        // false.
        tapConfirmed = true
        listener.onResult(true)
        dismiss()
    }

    override fun getTheme(): Int {
        return R.style.AccessBottomSheetTheme
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time, not at the first result, when the parent is not a BooleanCallback.
        listener = try {
            parentFragment as BooleanCallback
        } catch (exception: ClassCastException) {
            throw ClassCastException("$parentFragment must implement EnableTapToUnlockListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PromptEnableTapToUnlockOverlayBinding.inflate(inflater, null, false)
        requireBinding.lifecycleOwner = viewLifecycleOwner

        bindListeners()

        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Dismissed without confirming: report the prompt as declined
        if (!tapConfirmed) {
            listener.onResult(false)
        }
    }

    companion object {
        fun create() = PromptEnableTapToUnlockFragment()
    }
}
