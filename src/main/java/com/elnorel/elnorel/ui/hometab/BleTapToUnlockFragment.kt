/*
 * Shows a bottom sheet whose view model is built by an injected factory and shared with the
 * hosting activity. Injection happens in onAttach, the view model is started in onStart and
 * stopped in onStop, and while the view exists its state flow is collected into
 * UnlockStateCollector, which can dismiss the sheet.
 */
package com.elnorel.elnorel.ui.hometab

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.databinding.BleTapToUnlockBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

class BleTapToUnlockFragment : BottomSheetDialogFragment() {

    // Scoped to the hosting activity so the state outlives this sheet.
    private val viewModel by activityViewModels<BleTapToUnlockFragmentViewModel> { factory }
    private var _binding: BleTapToUnlockBinding? = null
    private val binding get() = _binding!!

    /**
     * Set by inject in onAttach. The viewModel delegate reads it only on first access, which
     * happens in onStart and onViewCreated, both after attach.
     */
    @Inject lateinit var factory: BleTapToUnlockFragmentViewModel.Factory

    override fun getTheme() = R.style.AccessBottomSheetTheme

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as ElnoRelApplication).serviceComponent
            .inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = BleTapToUnlockBinding.inflate(inflater, null, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Paired with stop in onStop, so the view model is active only while the sheet is started.
        viewModel.start()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs in the view lifecycle scope, so collection is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.viewStates().collect(UnlockStateCollector(this@BleTapToUnlockFragment))
        }
    }

    companion object {

        fun newInstance() = BleTapToUnlockFragment()
    }
}
