/*
 * Hosts the reservation tab main layout and only manages its binding: it inflates it in
 * onCreateView with the view lifecycle as the data binding owner and releases it in onDestroyView.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.ReservationTabMainBinding

class ReservationTabMainFragment : Fragment() {

    private var binding: ReservationTabMainBinding? = null
    /**
     * Non-null accessor. Throws if read before onCreateView or after onDestroyView sets binding to
     * null.
     */
    private val _binding: ReservationTabMainBinding
        get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ReservationTabMainBinding.inflate(layoutInflater, container, false).apply {
            // Lets LiveData bound in the layout update the views only while the view lifecycle is
            // active.
            lifecycleOwner = viewLifecycleOwner
        }
        return _binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {}
}
