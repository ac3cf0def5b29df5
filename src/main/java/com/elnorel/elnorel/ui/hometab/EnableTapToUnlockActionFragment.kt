/*
 * Asks the user to turn on tap-to-unlock and reports the outcome to its parent fragment, which
 * must implement TapToUnlockListener. onAttach injects the view model factory and captures the
 * parent as the listener. onViewCreated passes the stored smart-lock flag to the activity-scoped
 * view model and collects its view state. Active or Deactivated reports success, Error reports
 * failure, and both set resultDelivered before dismissing. If the sheet closes without any of
 * these states, onDismiss reports a failure instead.
 */
package com.elnorel.elnorel.ui.hometab

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import interfaces.TapToUnlockListener
import interfaces.TapToUnlockResult
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.utils.SharedPrefUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.EnableTapToUnlockBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

class EnableTapToUnlockActionFragment() : BottomSheetDialogFragment() {

    private var _binding: EnableTapToUnlockBinding? = null
    private val binding get() = _binding!!

    private lateinit var listener: TapToUnlockListener

    /**
     * Set before every dismiss that follows a view-model result, so onDismiss does not add a
     * second, failing result.
     */
    private var resultDelivered = false

    @Inject
    lateinit var factory: BleTapToUnlockFragmentViewModel.Factory

    /**
     * Scoped to the activity, so this instance and its state are shared with other fragments of
     * the same activity that request it the same way. The lazy delegate reads factory on first
     * access, which onAttach must already have injected.
     */
    private val viewModel: BleTapToUnlockFragmentViewModel by activityViewModels {
        factory
    }

    companion object {
        fun newInstance(): EnableTapToUnlockActionFragment {
            return EnableTapToUnlockActionFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val application = requireActivity().application as ElnoRelApplication
        // Must run before viewModel is first touched, since its delegate needs the injected
        // factory.
        application.serviceComponent.inject(this)

        try {
            listener = parentFragment as TapToUnlockListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement EnableTapToUnlockListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = EnableTapToUnlockBinding.inflate(inflater, null, false)

        binding.apply {
            this.setLifecycleOwner(viewLifecycleOwner)
        }
        binding.animationView.startAnimation()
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
            // Covers swiping the sheet away or tapping outside it before any Active, Deactivated
            // or Error state arrived.
            listener.onTapToUnlockResult(TapToUnlockResult(false))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first one.
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.animationView.startAnimation()
        // Falls back to false when the preference has never been written.
        val hasSmartLock = SharedPrefUtils.getBoolean("user_has_smart_lock", false)
        viewModel.setHasSmartLock(hasSmartLock)

        // Collection is cancelled with the view lifecycle, so no state reaches the listener after
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.viewState.collect {
                // Both states count as success: the result reports true whichever way the setting
                // ended up.
                if (it is BleTapToUnlockFragmentViewModel.ViewState.Active
                    || it is BleTapToUnlockFragmentViewModel.ViewState.Deactivated
                ) {
                    resultDelivered = true
                    listener.onTapToUnlockResult(TapToUnlockResult(true))
                    viewModel.setInProgress(false)
                    dismiss()
                } else if (it is BleTapToUnlockFragmentViewModel.ViewState.Error) {
                    resultDelivered = true
                    // With an empty message the result is built without one, leaving
                    // TapToUnlockResult's own default in place.
                    if (it.errorMessage.isNotEmpty()) {
                        listener.onTapToUnlockResult(TapToUnlockResult(false, it.errorMessage))
                    } else {
                        listener.onTapToUnlockResult(TapToUnlockResult(false))
                    }
                    viewModel.setInProgress(false)
                    dismiss()
                }
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.AccessBottomSheetTheme
    }
}
