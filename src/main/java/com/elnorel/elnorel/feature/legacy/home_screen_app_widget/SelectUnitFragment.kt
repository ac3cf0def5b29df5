/*
 * Shows the units from the activity-scoped WidgetConfigViewModel in a RecyclerView and reports
 * that view model's error codes as a toast. onCreateView sets up the toolbar, starts the error
 * collector and builds the adapter before attaching it to the list. The toolbar's navigation
 * button finishes the host activity.
 */
package com.elnorel.elnorel.feature.legacy.home_screen_app_widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.widget.panel.UnitsAdapter
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment

class SelectUnitFragment : BaseFragment(null) {

    /**
     * Shared with the host activity, so units, tenants and error codes come from the same instance
     * the activity's other fragments use.
     */
    private val viewModel by activityViewModels<WidgetConfigViewModel>()

    /**
     * Created in populateUnits, which onCreateView must call before attaching it, or the lateinit
     * access throws.
     */
    private lateinit var mAdapter: UnitsAdapter
    private val units = ArrayList<Any>()

    private fun initObserver() {
        // Collection is suspended whenever the fragment drops below STARTED, so no toast is shown
        // while it is stopped.
        lifecycleScope.launchWhenStarted {
            viewModel.errorCodes.collect {
                // Any code of 0 or above shows the toast; -1 or lower counts as no error.
                if (it > -1) {
                    val title = getString(R.string.something_went_wrong)
                    val body = getString(R.string.pin_custom_dialog_fragment_error_body)
                    Toast.makeText(requireContext(), "$title \n $body", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun populateUnits() {
        val newItems = viewModel.getUnits().toList()
        mAdapter = UnitsAdapter(units, activity)
        val tenants = viewModel.tenants.value
        // setTenants is called only when the current tenants value is non-empty.
        if (tenants.isNotEmpty()) mAdapter.setTenants(tenants)
        // The list is cleared before it is refilled, so running this again when the view is
        // recreated does not duplicate units.
        units.clear()
        units.addAll(newItems)
        mAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.widget_list_fragment, container, false)
        root.findViewById<Toolbar>(R.id.toolbar)!!.apply {
            setNavigationOnClickListener { onNavigateUp() }
            title = getString(R.string.select_unit_fragment_select_unit)
        }
        initObserver()
        populateUnits()
        root.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = mAdapter
        return root
    }

    private fun onNavigateUp() {
        activity?.finish()
    }

}
