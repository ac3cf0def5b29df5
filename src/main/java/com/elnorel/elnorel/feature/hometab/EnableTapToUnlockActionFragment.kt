/*
 * Runs the tap-to-unlock enable flow in a bottom sheet that the user can't close, and reports one
 * SollaviaStatus to the parent fragment. onAttach requires the parent to be a ResultListener.
 * onViewCreated starts the view model's flow with a stored flag and collects its state.
 * Registered, Hidden, Success and Error each mark the result as delivered, report it, clear
 * credentialRequested and dismiss. If the sheet is dismissed before any of these arrive, onDismiss
 * reports a plain failure instead.
 */
package com.elnorel.elnorel.feature.hometab

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.databinding.TapToUnlockActionBinding
import app.sollavia.SollaviaStatus
import app.sollavia.ResultListener
import app.support.PreferenceStore
import com.elnorel.elnorel.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class EnableTapToUnlockActionFragment : BottomSheetDialogFragment() {
    companion object {
        fun newInstance() = EnableTapToUnlockActionFragment()
    }

    private var binding: TapToUnlockActionBinding? = null
    private lateinit var listener: ResultListener

    // Set once a result was sent to the listener, so dismissing doesn't report another one.
    private var resultDelivered = false

    override fun getTheme() = R.style.AccessBottomSheetTheme

    private val viewModel by viewModel<BleTapToUnlockFragmentViewModel>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A parent of the wrong type is rethrown as a ClassCastException that names the
            // parent.
            listener = parentFragment as ResultListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement EnableTapToUnlockListener")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses no longer close the dialog. Along with onStart's settings, the sheet closes
        // only through the dismiss calls in the state handling.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TapToUnlockActionBinding.inflate(inflater, null, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        binding!!.wingAnimation.startWing1Animation()
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!resultDelivered) {
            listener.onResult(SollaviaStatus(false))
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first one, so each return to the sheet asks for
        // the credential again.
        viewModel.requestCredentialAndRegister()
    }

    override fun onStart() {
        super.onStart()

        (dialog as? BottomSheetDialog)?.apply {
            // Blocks closing by an outside tap. The behavior flags below stop the sheet from being
            // dragged or swiped away.
            setCanceledOnTouchOutside(false)
            behavior.apply {

                isDraggable = false
                isHideable = false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.wingAnimation.startWing1Animation()

        // The flag reads false when it was never stored.
        PreferenceStore.getFlag("user_has_smart_lock", false).let {
            viewModel.startEnableFlow(it)
        }

        // The collection is tied to the view's lifecycle, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                when (state) {
                    is BleTapToUnlockFragmentViewModel.State.Registered,
                    is BleTapToUnlockFragmentViewModel.State.Hidden -> {
                        // This is set before dismiss(), so onDismiss sees it and doesn't send a
                        // second result.
                        resultDelivered = true
                        listener.onResult(SollaviaStatus(true))
                        viewModel.credentialRequested = false
                        dismiss()
                    }
                    is BleTapToUnlockFragmentViewModel.State.Error -> {
                        resultDelivered = true
                        // An empty error message is reported as a failure without a message.
                        if (state.errorMessage.isNotEmpty()) {
                            listener.onResult(SollaviaStatus(false, state.errorMessage))
                        } else {
                            listener.onResult(SollaviaStatus(false))
                        }
                        viewModel.credentialRequested = false
                        dismiss()
                    }
                    BleTapToUnlockFragmentViewModel.State.Success -> {
                        resultDelivered = true
                        listener.onResult(SollaviaStatus(true))
                        viewModel.credentialRequested = false
                        dismiss()
                    }
                    else -> {}
                }
            }
        }
    }
}
