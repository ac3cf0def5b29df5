/*
 * Inflates the reservation tab layout through ReservationTabMainBinding and releases the binding
 * when the view is destroyed, with no other logic.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.core.BaseFragment
import app.databinding.ReservationTabMainBinding

@StabilityInferred(parameters = 0)
class ReservationTabMainFragment : BaseFragment(null) {
    companion object

    private var _binding: ReservationTabMainBinding? = null
    /**
     * Throws if read outside the window between onCreateView and onDestroyView.
     */
    private val binding: ReservationTabMainBinding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Setting viewLifecycleOwner makes data-bound expressions follow the view's lifecycle
        // rather than the fragment's.
        _binding = ReservationTabMainBinding.inflate(layoutInflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the old view hierarchy be garbage-collected.
        _binding = null
    }
}
