/*
 * Lists access points from the activity-scoped WidgetConfigViewModel so the user can pick a panel.
 * Each tenants emission asks the view model for access points: just the tenant whose unit matches
 * the "chosen_bmx_unit" argument, or all tenants when none matches. The accessPoints flow refills
 * the one list instance that the adapter holds, while the loading and errorCodes flows toggle the
 * progress bar, empty view and an error toast. navigateToWidgetOptions then opens
 * SelectWidgetOptions for the tapped access point.
 */
package com.elnorel.elnorel.feature.legacy.home_screen_app_widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.databinding.WidgetListFragmentBinding
import app.support.Logger2
import app.widget.panel.AccessPointAdapter
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxTenant
import kotlinx.coroutines.launch

class SelectPanelFragment : BaseFragment(null) {

    companion object

    /**
     * Set in loadTenants; null when no tenant matches chosenUnitId, and then both the request and
     * navigation fall back to all tenants.
     */
    private var selectedTenant: BmxTenant? = null
    private var chosenUnitId: String? = null
    private var tenants: MutableList<BmxTenant> = mutableListOf()
    /**
     * The adapter keeps this instance, so the observer must clear and refill it in place;
     * assigning a new list would leave the adapter showing stale data.
     */
    private var accessPoints: MutableList<BmxAccessPoint> = mutableListOf()
    private val viewModel: WidgetConfigViewModel by activityViewModels()
    private var binding: WidgetListFragmentBinding? = null
    private var adapter: AccessPointAdapter? = null
    /**
     * Read when the toolbar's navigation icon is clicked, so it always reflects the latest tenants
     * emission.
     */
    private var tenantCount = 0


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WidgetListFragmentBinding.inflate(inflater, container, false)

        // May be null; findTenantByUnitId then matches a tenant whose unit or unit id is null,
        // because null == null.
        chosenUnitId = arguments?.getString("chosen_bmx_unit")

        requireBinding().toolbar.title = getString(R.string.select_panel_fragment_select_panel)




        // Collectors launch here but the adapter is only created below; the accessPoints collector
        // waits for STARTED, so adapter exists by the time it notifies.
        loadTenants()

        initObservers()

        setupAdapter()

        return requireBinding().root
    }

    private fun setupAdapter() {
        adapter = AccessPointAdapter(accessPoints, activity, chosenUnitId, this)
        requireBinding().recyclerView.adapter = adapter
    }

    /**
     * Returns the first match, so with duplicate unit ids the earlier tenant wins.
     */
    private fun findTenantByUnitId(unitId: String?): BmxTenant? {
        for (tenant in tenants) {
            if (tenant.unit?.id == unitId) {
                return tenant
            }
        }
        return null
    }

    private fun requireBinding(): WidgetListFragmentBinding = binding!!

    private fun setupNavigationListener() {
        requireBinding().toolbar.setNavigationOnClickListener {
            // With 2 tenants, back returns to the previous fragment; with 0 or 1 there is nothing
            // to go back to, so the activity is closed.
            if (tenantCount > 1) {
                fragmentManager?.popBackStack()
            } else {
                activity?.finish()
            }
        }
    }

    private fun initObservers() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.accessPoints.collect {
                accessPoints.clear()

                // An empty emission shows the empty view and leaves the list cleared.
                requireBinding().recyclerView.isVisible = it.isNotEmpty()

                requireBinding().emptyList.isVisible = it.isEmpty()

                if (it.isNotEmpty()) {
                    accessPoints.addAll(it)
                } else {
                    Logger2.info("SelectPanelFragment", "AccessPoints list is null")
                }
                adapter?.notifyDataSetChanged()
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.loading.collect {
               requireBinding().progressBar.isVisible = it
               // Both list and empty view are hidden while loading, so only the progress bar
               // shows.
               requireBinding().recyclerView.isVisible = !it && accessPoints.isNotEmpty()
                // Hidden while loading; once loading ends it follows the current access points.
                requireBinding().emptyList.isVisible = !it && accessPoints.isEmpty()
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.errorCodes.collect {
                // Values of -1 or lower mean no error; for example 0 shows the toast.
                if (it > -1) {
                    val title = getString(R.string.something_went_wrong)
                    val body = getString(R.string.pin_custom_dialog_fragment_error_body)
                    Toast.makeText(
                        requireContext(),
                        title + " \n " + body,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun loadTenants() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.tenants.collect {
                tenantCount = it.size
                // Re-registering on each emission is harmless; the lambda reads tenantCount at
                // click time.
                setupNavigationListener()
                // An empty emission keeps the previous tenants and requests nothing.
                if (it.isNotEmpty()) {
                    this@SelectPanelFragment.tenants.clear()
                    this@SelectPanelFragment.tenants.addAll(it)
                    selectedTenant = findTenantByUnitId(chosenUnitId)
                    // Only the chosen unit's tenant if it matches one, otherwise all tenants
                    val tenantIds =
                        selectedTenant?.let { chosenTenant -> listOf(chosenTenant.id) }
                            ?: this@SelectPanelFragment.tenants.map { tenant -> tenant.id }
                    // For tenants t1 and t2 with the chosen unit under t2, this requests ["t2"];
                    // with no match it requests ["t1", "t2"].
                    viewModel.getAccessPoints(tenantIds)
                }
            }
        }
    }

    fun navigateToWidgetOptions(bmxAccessPoint: BmxAccessPoint) {
        activity?.let { activity ->
            // With no tenant chosen by its unit, all tenants' access points are listed, so the
            // tapped one's own tenant is taken.
            (selectedTenant ?: tenants.firstOrNull { tenant -> tenant.id == bmxAccessPoint.tenantId })?.let {
                val bundle = Bundle().apply {
                    // Sends the tenant id, plus the whole access point as a Parcelable under
                    // "bmx_device_id".
                    putString("bmx_tenant", it.id)
                    putParcelable("bmx_device_id", bmxAccessPoint)
                }

                val selectWidgetOptions = SelectWidgetOptions().apply {
                    this.arguments = bundle
                }

                // Added to the back stack so back returns to this list.
                activity.supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        selectWidgetOptions,
                        "SelectWidgetOptions"
                    )
                    .addToBackStack("SelectWidgetOptions")
                    .commit()

            }
        }
    }
}
