/*
 * Shows a dialog that asks the user to set up MFA; the caller creates and shows it through
 * showSetUp, which stores the required and skip flags in the fragment arguments. onViewCreated
 * reads those flags lazily, blocks dismissal when the dialog is required, and passes both flags to
 * the data-binding layout. Both buttons forward to the MfaSetupCallback given through setListener,
 * and clicks do nothing while no listener is set.
 */
package com.elnorel.elnorel.ui.mfa

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.elnorel.elnorel.R
import databinding.DialogSetUpMfaBinding
import extensions.DialogCornerHelper

class SetUpMfaDialogFragment : DialogFragment(R.layout.dialog_set_up_mfa) {

    /**
     * Plain field, not kept in arguments, so a fragment recreated by the system starts with null
     * here until setListener is called again.
     */
    private var listener: MfaSetupCallback? = null
    /**
     * Read once on first use; missing arguments or a missing key give false.
     */
    private val canSkip by lazy { arguments?.getBoolean("can_skip") ?: false }
    private val isRequired by lazy { arguments?.getBoolean("is_required") ?: false }

    fun setListener(listener: MfaSetupCallback) {
        this.listener = listener
    }

    companion object {
        /**
         * Returns the instance after calling show, so the caller can attach a listener before any
         * button can be pressed.
         */
        fun showSetUp(fragmentManager: FragmentManager, isRequired: Boolean, canSkip: Boolean): SetUpMfaDialogFragment =
            SetUpMfaDialogFragment().apply {
                arguments = bundleOf(
                    "is_required" to isRequired,
                    "can_skip" to canSkip,
                )
            }.also { it.show(fragmentManager, "SetUpMfaDialogFragment") }

        /**
         * The view argument is not used; the call only reaches the listener held by the given
         * dialog.
         */
        private fun onSetUpClicked(dialog: SetUpMfaDialogFragment, ignoredView: View) {
            dialog.listener?.onSetUp()
        }

        private fun onLaterClicked(dialog: SetUpMfaDialogFragment, ignoredView: View) {
            dialog.listener?.onLater()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        DialogCornerHelper.applyCornerRadius(this, 16f)
        // When the dialog is required, neither the back key nor a tap outside can close it, so
        // only the buttons act.
        dialog?.setCancelable(!isRequired)
        dialog?.setCanceledOnTouchOutside(!isRequired)

        val binding = DialogSetUpMfaBinding.bind(view)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.canSkip = canSkip
        binding.isRequired = isRequired
        bindClicks(binding)
    }

    private fun bindClicks(binding: DialogSetUpMfaBinding) {
        binding.setUpButton.setOnClickListener { onSetUpClicked(this, it) }
        binding.laterButton.setOnClickListener { onLaterClicked(this, it) }
    }
}
