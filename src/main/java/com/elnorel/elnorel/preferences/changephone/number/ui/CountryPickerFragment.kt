/*
 * Shows the country codes held by the activity's ChangePhoneActivityViewModel in a RecyclerView,
 * so a country can be picked while changing the phone number. onCreateView inflates the layout,
 * gets the view model shared through the host activity, and observes both its countries list and
 * its selectedCountry. A new list that arrives with SUCCESS status and is not empty makes the
 * nested observer build a fresh CountryListAdapter and attach it. A change of selection only
 * redraws the existing adapter. The fragment's own CountryListViewModel is built lazily and
 * receives the same countries LiveData.
 */
package com.elnorel.elnorel.preferences.changephone.number.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.Resource
import com.elnorel.elnorel.preferences.changephone.activity.viewmodel.ChangePhoneActivityViewModel
import com.elnorel.elnorel.preferences.changephone.number.data.CountryCode
import com.elnorel.elnorel.preferences.changephone.number.di.CountryPickerComponent
import com.elnorel.elnorel.preferences.changephone.number.viewmodel.CountryListViewModel
import com.elnorel.elnorel.preferences.changephone.number.viewmodel.CountryListViewModel.CountryListViewModelFactory
import javax.inject.Inject

/**
 * Fragment in activity - for screen for displaying and selecting country, when change phone number
 */
class CountryPickerFragment : Fragment() {
    /**
     * Stays null until the first successful, non-empty country list arrives, so the safe call in
     * the selection observer does nothing before then.
     */
    private var adapter: CountryListAdapter? = null
    /**
     * Set in onCreateView and read later by CountryListObserver to find the recycler.
     */
    private var rootView: View? = null
    private val viewModel by lazy {
        // Injection must come before the next line, because vmFactory is lateinit and is only
        // filled here; injection happens on first access of viewModel, which is in onCreateView.
        CountryPickerComponent.builder().build().inject(this)
        ViewModelProviders.of(this, vmFactory).get(CountryListViewModel::class.java)
    }
    @Inject
    lateinit var vmFactory: CountryListViewModelFactory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.change_phone_number_country_dialog, container, false)
        /**
         * вью модель ложится в активити
         */
        val activity = activity
        // With no attached activity, nothing is observed and the inflated view is returned empty.
        activity?.let {
            val activityModel = ViewModelProviders.of(it).get(ChangePhoneActivityViewModel::class.java)
            activityModel.countries.observe(this, CountryListObserver(activityModel, fragment = this))
            // The adapter was given this same selectedCountry LiveData, so a redraw of every row
            // is enough to show a new selection.
            activityModel.selectedCountry.observe(this, Observer<CountryCode> { countryCode ->
                adapter?.notifyDataSetChanged()
            })
            viewModel.setCountries(activityModel.countries)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * статический класс наблюдателя за списком стран
     */
    private class CountryListObserver(val activityViewModel: ChangePhoneActivityViewModel,
                                      val fragment: CountryPickerFragment)
        : Observer<Resource<List<CountryCode>>> {

        override fun onChanged(t: Resource<List<CountryCode>>) {
            updateCountries(t)
        }

        private fun updateCountries(resource: Resource<List<CountryCode>>) {
            Logger.log(TAG, "Status: ${resource.status}. Data size ${resource.data?.size}")
            if (resource.status == Resource.Status.SUCCESS) {
                resource.data?.let { list ->
                    if (list.isNotEmpty()) {
                        // If rootView is null, the adapter is still stored on the fragment but is
                        // attached to no recycler.
                        val recycler = fragment.rootView?.findViewById<RecyclerView>(R.id.recycler_view)
                        // Each qualifying update replaces the adapter entirely. LOADING, ERROR,
                        // null data or an empty list keep the previous adapter.
                        fragment.adapter = CountryListAdapter(list, activityViewModel.selectedCountry)
                        recycler?.setAdapter(fragment.adapter)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "CountryPickerFragment"
    }
}
