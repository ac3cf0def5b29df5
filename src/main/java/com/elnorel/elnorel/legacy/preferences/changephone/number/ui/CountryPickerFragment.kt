/*
 * Shows the list of countries in a RecyclerView for the change-phone flow. It reads the country
 * list and the current selection from the activity-scoped ChangePhoneSharedViewModel, and starts
 * loading through its own CountryPickerViewModel with the shared countries LiveData. When a
 * successful, non-empty list arrives, a CountryAdapter is built with the list and the selection
 * LiveData. Later selection changes only redraw the existing adapter.
 */
package com.elnorel.elnorel.legacy.preferences.changephone.number.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.preferences.changephone.number.data.Country
import com.elnorel.elnorel.utils.Logger2
import injection.CountryPickerInjector
import javax.inject.Inject
import sharedviewmodels.ChangePhoneSharedViewModel
import viewmodels.CountryPickerViewModel

class CountryPickerFragment : Fragment() {

    @Inject
    lateinit var vmFactory: CountryPickerViewModel.CountryPickerViewModelFactory

    // The factory is injected on first access, before the view model is created
    private val viewModel by lazy {
        CountryPickerInjector.instance().component().inject(this)
        ViewModelProviders.of(this, vmFactory).get(CountryPickerViewModel::class.java)
    }

    companion object

    /**
     * Kept so callbacks that run after onCreateView can still find the RecyclerView.
     */
    private var rootView: View? = null

    /**
     * Null until the first successful non-empty load, so selection changes before that do nothing.
     */
    private var adapter: CountryAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.change_phone_number_country_dialog, container, false)
        // Obtained from the activity's scope with the default provider, so no factory is passed
        // here.
        val activityViewModel = activity?.let {
            ViewModelProviders.of(it).get(ChangePhoneSharedViewModel::class.java)
        }

        // Bound to viewLifecycleOwner, so these observers stop when the view is destroyed and are
        // added again when it is recreated.
        activityViewModel?.countries?.observe(viewLifecycleOwner) { resource ->
            onCountriesLoaded(resource, activityViewModel)
        }

        activityViewModel?.selectedCountry?.observe(viewLifecycleOwner) { country ->
            onCountriesChanged(country)
        }

        // Loading starts only after both observers are attached and is handed the shared countries
        // LiveData.
        activityViewModel?.let { viewModel.loadCountries(it.countries) }

        return rootView
    }

    private fun onCountriesLoaded(
        resource: Resource<List<Country>>,
        activityViewModel: ChangePhoneSharedViewModel
    ) {
        Logger2.debug(
            "CountryPickerFragment", "Status: ${resource.status}. " +
                    "Data size ${resource.data?.size}"
        )

        // Loading, error and empty results leave the current adapter in place; each success
        // replaces it with a new adapter.
        if (resource.status == Resource.Status.SUCCESS &&
            resource.data?.isNotEmpty() == true) {
            val recyclerView = rootView?.findViewById<RecyclerView>(R.id.recycler_view)
            adapter = CountryAdapter(resource.data, activityViewModel.selectedCountry)
            recyclerView?.adapter = adapter
        }
    }

    /**
     * The country itself is unused; the whole list is rebound so the adapter redraws against the
     * current selection.
     */
    private fun onCountriesChanged(country: Country?) {
        adapter?.notifyDataSetChanged()
    }

}
