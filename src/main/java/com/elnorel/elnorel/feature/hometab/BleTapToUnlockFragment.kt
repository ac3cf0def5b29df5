/*
 * Shows the BLE tap-to-unlock bottom sheet and ties it to its view model's lifecycle calls and
 * flows. newInstance stores the swipe flag in the arguments, and onViewCreated reads it back to
 * show or hide the subtitle. On view creation the fragment activates all keys and collects two
 * flows. It dismisses on Hidden or on Error, showing a toast first for Error, and it toggles the
 * container from the loading flow. Device events are observed only between onResume and onPause,
 * and onStop asks the view model to refresh devices.
 */
package com.elnorel.elnorel.feature.hometab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import app.databinding.FragmentBleTapToUnlockOverlayBinding

import com.elnorel.elnorel.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

class BleTapToUnlockFragment : BottomSheetDialogFragment() {

    companion object {

        fun newInstance(isSwipeToOpenEnabled: Boolean): BleTapToUnlockFragment {
            val fragment = BleTapToUnlockFragment()
            fragment.arguments = bundleOf(
                "is_swipe_to_open_enabled" to isSwipeToOpenEnabled
            )
            return fragment
        }
    }

    private var binding: FragmentBleTapToUnlockOverlayBinding? = null
    /**
     * Throws when binding is null, that is before onCreateView or after onDestroy.
     */
    private val requireBinding get() = binding!!

    private val viewModel: BleTapToUnlockFragmentViewModel by viewModel()


    override fun getTheme(): Int {
        return R.style.AccessBottomSheetTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without a parent because the dialog supplies its own container; lifecycleOwner
        // lets data-bound expressions follow the view lifecycle.
        binding = FragmentBleTapToUnlockOverlayBinding.inflate(inflater, null, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }

        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopObservingDeviceEvents()
    }

    override fun onResume() {
        super.onResume()
        viewModel.startObservingDeviceEvents()
    }

    override fun onStop() {
        super.onStop()
        viewModel.refreshDevices()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.activateAllKeys()
        // A missing argument bundle or key defaults to true, so the subtitle is visible unless
        // false was passed explicitly.
        val isSwipeToOpenEnabled = arguments?.getBoolean("is_swipe_to_open_enabled", true) ?: true
        requireBinding.subtitleText.visibility = if (isSwipeToOpenEnabled) {
            View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the subtitle's space in the layout.
            View.INVISIBLE
        }

        // Launched in the view lifecycle scope, so the collection is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state
                .collect { event ->
                    when (event) {
                        is BleTapToUnlockFragmentViewModel.State.Hidden -> {
                            dismiss()
                        }

                        is BleTapToUnlockFragmentViewModel.State.Error -> {
                            // close the dialog with an error message
                            Toast.makeText(
                                requireContext(),
                                R.string.sign_in_fragment_something_went_wrong,
                                Toast.LENGTH_SHORT
                            ).show()
                            dismiss()
                        }

                        else -> Unit
                    }
                }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loading.collect { isLoading ->
                if (isLoading) {
                    requireBinding.container.visibility = View.VISIBLE
                } else {
                    requireBinding.container.visibility = View.GONE
                }
            }
        }
    }
}
