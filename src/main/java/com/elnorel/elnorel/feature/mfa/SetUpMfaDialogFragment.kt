/*
 * Shows a dialog about setting up multi-factor authentication, configured by two flags.
 * showSetUpMfa puts the flags into the fragment arguments and shows the dialog, and onViewCreated
 * reads them to set cancelability and the layout's selection bindings. The two buttons forward to
 * a listener that callers set with setListener after creation. Until then, clicks are dropped
 * because the listener is null.
 */
package com.elnorel.elnorel.feature.mfa

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import analytics.events.setDialogWidth
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.databinding.SetUpMfaDialogBinding
import com.elnorel.elnorel.R
import listeners.SetUpMfaListener

class SetUpMfaDialogFragment : DialogFragment(R.layout.dialog_set_up_mfa) {

    private var listener: SetUpMfaListener? = null

    /**
     * If the arguments or the key are missing, the value falls back to false, and it is read once
     * on first access.
     */
    private val canSkip by lazy {
        arguments?.getBoolean("can_skip") ?: false
    }

    private val isRequired by lazy {
        arguments?.getBoolean("is_required") ?: false
    }

    private fun bindClicks(binding: SetUpMfaDialogBinding) {
        binding.cancelButton.setOnClickListener {
            listener?.onConfirm()
        }
        binding.confirmButton.setOnClickListener {
            listener?.onSkip()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.apply { setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
        setDialogWidth(16f)
        // When the dialog is required, neither a back press nor a tap outside dismisses it, so
        // only the buttons can act.
        dialog?.setCancelable(!isRequired)
        dialog?.setCanceledOnTouchOutside(!isRequired)
        SetUpMfaDialogBinding.bind(view).also { binding ->
            binding.lifecycleOwner = viewLifecycleOwner
            binding.setEmailSelected(isRequired)
            binding.setSmsSelected(canSkip)
            bindClicks(binding)
        }
    }

    /**
     * Kept only in a field, so an instance recreated by the system starts with no listener until
     * one is set again.
     */
    fun setListener(listener: SetUpMfaListener) {
        this.listener = listener
    }

    companion object {

        fun showSetUpMfa(
            fragmentManager: FragmentManager,
            isRequired: Boolean,
            canSkip: Boolean,
        ): SetUpMfaDialogFragment {
            return SetUpMfaDialogFragment().apply {
                arguments = bundleOf(
                    "is_required" to isRequired,
                    "can_skip" to canSkip
                )
            }.also {
                // The fixed tag lets callers find this dialog in the FragmentManager.
                it.show(fragmentManager, "SetUpMfaDialogFragment")
            }
        }

    }

}
