/*
 * Asks the user whether to enable tap-to-unlock and reports yes or no to its parent fragment,
 * which must implement PromptTapToUnlockListener. The confirm button marks the result as
 * delivered, reports true and dismisses the sheet. The toolbar close button only dismisses, so
 * onDismiss reports false because nothing was delivered. Any other way of closing the sheet also
 * ends in false.
 */
package com.elnorel.elnorel.ui.hometab

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import interfaces.PromptTapToUnlockListener
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.common.components.toolbar.BottomDialogToolbarView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.PromptEnableTapToUnlockBinding

class PromptEnableTapToUnlockFragment() : BottomSheetDialogFragment() {

    private var _binding: PromptEnableTapToUnlockBinding? = null
    private val binding get() = _binding!!

    private lateinit var listener: PromptTapToUnlockListener

    /**
     * Keeps onDismiss from following a confirmed true with a false.
     */
    private var resultDelivered = false

    companion object {
        fun newInstance(): PromptEnableTapToUnlockFragment {
            return PromptEnableTapToUnlockFragment()
        }
    }

    /**
     * Called from onCreateView right after inflation, since both handlers need the binding to
     * exist.
     */
    private fun bindListeners() {
        binding.confirmButton.setOnClickListener {
            // Set before dismiss, because dismissing triggers onDismiss, which checks this flag.
            resultDelivered = true
            listener.onPromptResult(true)
            dismiss()
        }

        binding.toolbar.setOnCloseClicked(object : BottomDialogToolbarView.OnCloseClickedListener {
            override fun onClose() {
                dismiss()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = parentFragment as PromptTapToUnlockListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement EnableTapToUnlockListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PromptEnableTapToUnlockBinding.inflate(inflater, null, false)
        binding.apply {
            this.setLifecycleOwner(viewLifecycleOwner)
        }
        bindListeners()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // User manually dismissed
        if (!resultDelivered) {
            // Reached by the close button, a swipe or an outside tap, all of which skip the
            // confirm handler.
            listener.onPromptResult(false)
        }
    }

    override fun getTheme(): Int {
        return R.style.AccessBottomSheetTheme
    }
}
