/*
 * Lists access points for the home screen widget setup and opens the options screen for the one
 * the user taps. Tenants from the activity-scoped view model are narrowed to the unit passed in
 * the arguments, and their ids start an access point load. Three collectors then drive the list,
 * spinner, empty view and error toast from the view model's flows. The same accessPoints object
 * given to the adapter is cleared and refilled in place, followed by notifyDataSetChanged.
 */
package com.elnorel.elnorel.legacy.home_screen_app_widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.utils.Logger2
import databinding.SelectPanelBinding
import kotlinx.coroutines.launch

class SelectPanelFragment : Fragment() {
    private var _binding: SelectPanelBinding? = null
    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!
    /**
     * Unit id from the arguments; null when none was passed.
     */
    private var chosenUnit: String? = null
    private val viewModel: WidgetConfigViewModel by activityViewModels()
    private var adapter: AccessPointAdapter? = null
    private var tenants = mutableListOf<BmxTenant>()
    private var accessPoints = mutableListOf<BmxAccessPoint>()
    /**
     * Tenant whose unit matches chosenUnit, or null when none does.
     */
    private var selectedTenant: BmxTenant? = null

    /**
     * A null unitId matches no tenant.
     */
    private fun findTenantByUnit(unitId: String?): BmxTenant? {
        // When several tenants share the unit, the earliest in tenants wins.
        return tenants.firstOrNull {
            unitId != null && it.unit?.id == unitId
        }
    }

    private fun loadTenants() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Empty emissions are skipped, so the previous tenants stay and no access point load
            // is requested.
            viewModel.tenants.collect { tenantsList ->
                if (tenantsList.isNotEmpty()) {
                    tenants.apply {
                        clear()
                        addAll(tenantsList)
                    }
                    // This stays null when no unit was passed or none matches, and then
                    // openWidgetOptions takes the tapped access point's own tenant.
                    selectedTenant = findTenantByUnit(chosenUnit)
                    // Only the chosen unit's tenant, or every tenant when none matches
                    val tenantIds = selectedTenant?.let { listOf(it.id) } ?: run { tenants.map { it.id } }
                    // Example: tenants A (unit u1) and B (unit u2) with chosenUnit u2 load [B.id];
                    // with chosenUnit u9 they load [A.id, B.id].
                    viewModel.loadAccessPoints(tenantIds)
                }
            }
        }
    }

    private fun initObservers() {
        // launchWhenStarted suspends the collector while the view is below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.accessPoints.collect { accessPointsList ->
                accessPoints.clear()
                binding.recyclerView.isVisible = accessPointsList.isNotEmpty()
                binding.emptyList.isVisible = accessPointsList.isEmpty()
                if (accessPointsList.isNotEmpty()) {
                    accessPoints.addAll(accessPointsList)
                    // Both branches notify because the list was cleared above, so the adapter must
                    // also refresh when nothing is added back.
                    adapter?.notifyDataSetChanged()
                } else {
                    adapter?.notifyDataSetChanged()
                    Logger2.warn(TAG, "AccessPoints list is null")
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.loading.collect { isLoading ->
                binding.progressBar.isVisible = isLoading
                // The list is hidden while loading or when it is empty; the empty view appears
                // only once loading ends with no access points.
                binding.recyclerView.isGone = isLoading || accessPoints.isEmpty()
                if (isLoading) {
                    binding.emptyList.isGone = true
                } else {
                    binding.emptyList.isVisible = accessPoints.isEmpty()
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.errorCode.collect { code ->
                if (code > -1) {
                    val errorTitle = getString(R.string.common_something_wrong)
                    val errorMessage = getString(R.string.pin_custom_dialog_fragment_error_body)
                    Toast.makeText(requireContext(), "$errorTitle \n $errorMessage", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // With several units the user came from the unit list, so go back to it; otherwise close the screen
    private fun onNavigationClick(view: View) {
        // A missing user or unit list counts as zero units, which closes the activity.
        val units = User.getUser()?.units?.size ?: 0
        if (units > 1) {
            fragmentManager?.popBackStack()
        } else {
            activity?.finish()
        }
    }

    private fun setupAdapter() {
        // Gets chosenUnit as it was read in onCreateView.
        adapter = AccessPointAdapter(accessPoints, activity, chosenUnit, this)
        binding.recyclerView.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SelectPanelBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        binding.toolbar.title = getString(R.string.select_panel_fragment_select_panel)
        // Read before loadTenants so the tenant match sees the argument.
        chosenUnit = arguments?.getString(CHOSEN_BMX_UNIT)
        loadTenants()
        initObservers()
        setupAdapter()
        return binding.root
    }

    fun openWidgetOptions(bmxAccessPoint: BmxAccessPoint){
        activity?.let { activity ->
            val selectedTenant = selectedTenant ?: tenants.firstOrNull { it.id == bmxAccessPoint.tenantId } ?: return
            val fragment = SelectWidgetOptions()
            val bundle = Bundle().apply {
                putString(BMX_TENANT, selectedTenant.id)
                putParcelable(BMX_DEVICE_ID, bmxAccessPoint)
            }
            fragment.arguments = bundle
            // Added to the back stack so Back returns to this list.
            activity.supportFragmentManager.commit {
                replace(R.id.fragment_container, fragment, SELECT_WIDGET_OPTIONS_FRAGMENT)
                addToBackStack(SELECT_WIDGET_OPTIONS_FRAGMENT)
            }
        }
    }

    companion object {
        private const val TAG = "SelectPanelFragment"
        /**
         * Argument keys; 145 and 146 are read by SelectWidgetOptions.
         */
        private const val CHOSEN_BMX_UNIT = "chosen_bmx_unit"
        private const val BMX_TENANT = "bmx_tenant"
        private const val BMX_DEVICE_ID = "bmx_device_id"
        private const val SELECT_WIDGET_OPTIONS_FRAGMENT = "SelectWidgetOptions"
    }
}
