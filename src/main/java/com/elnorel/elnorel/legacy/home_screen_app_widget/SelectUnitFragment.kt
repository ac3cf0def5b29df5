/*
 * Shows a list of units to pick from, filled from the shared activity view model and the signed-in
 * user's units, and shows a toast for each error code the view model emits while the view is
 * started.
 */
package com.elnorel.elnorel.legacy.home_screen_app_widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Unit
import com.elnorel.elnorel.api.User
import mapper.UnitMapper

class SelectUnitFragment : Fragment() {
    private lateinit var mAdapter: SelectUnitAdapter
    private val viewModel by activityViewModels<WidgetConfigViewModel>()
    /**
     * The adapter is given this same list, so it is refilled in place.
     */
    private val units = ArrayList<Unit>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.widget_list_fragment, container, false).apply {
            findViewById<Toolbar>(R.id.toolbar).apply {
                setNavigationOnClickListener {
                    // The back arrow finishes the whole hosting activity.
                    activity?.finish()
                }
                setTitle(getString(R.string.select_unit_fragment_select_unit))
            }
        }
        // The adapter must exist before initObserver, which calls setItems and
        // notifyDataSetChanged on it.
        mAdapter = SelectUnitAdapter(units, activity)
        initObserver()
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        return view
    }

    private fun initObserver() {
        // Skipped when there is no user or no unit list, leaving the list empty.
        User.getUser()?.units?.apply {
            val bmxUnits = viewModel.units
            val migrateUnitIds = bmxUnits.map { it?.id }.toMutableList()
            mAdapter.setItems(migrateUnitIds)
            val matchedUnits = UnitMapper.mapUnits(bmxUnits, this)
            units.clear()
            units.addAll(matchedUnits)
            mAdapter.notifyDataSetChanged()
        }

        // Collection follows the view lifecycle and pauses while below started.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.errorCode.collect(ErrorToastCollector(this@SelectUnitFragment))
        }
    }
}
