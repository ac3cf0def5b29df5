/*
 * Builds the home tab's access-point list from a Quadruple of access points, remote locks, other
 * keys and Sollavia locks. A SaltoLock entry is added when the tenant's building is tagged for it.
 * A non-empty result fills the fragment's key list and adapter, forwards the Sollavia locks and
 * stops the refresh indicator. An empty result clears the access points. Shortcuts are refreshed
 * in both cases.
 */
package com.elnorel.elnorel.feature.hometab

import android.view.View
import app.bmx.SaltoLock
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxAccessPointCapability
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.domain.model.PartnersIntegration
import com.elnorel.elnorel.model.domain.hasCapability
import com.elnorel.elnorel.model.dto.Quadruple
import kotlinx.coroutines.flow.FlowCollector

internal class TenantPointsCollector(
    private val fragment: HomeTabFragment,
) : FlowCollector<Quadruple<List<BmxAccessPoint>?, List<BmxRemoteLock>?, List<Any?>?, List<BmxSmartLock>?>> {
    override suspend fun emit(
        value: Quadruple<List<BmxAccessPoint>?, List<BmxRemoteLock>?, List<Any?>?, List<BmxSmartLock>?>,
    ) {
        collectAccessPoints(value)
    }

    private suspend fun collectAccessPoints(
        result: Quadruple<List<BmxAccessPoint>?, List<BmxRemoteLock>?, List<Any?>?, List<BmxSmartLock>?>,
    ) {
        val (accessPoints, remoteLocks, otherKeys, sollaviaLocks) = result
        val tenant = fragment.getTenantOf()
        // This is false when the tenant, its building or its tags are null.
        val isSaltoEnabled =
            tenant?.building?.tags?.contains(PartnersIntegration.ElsaNix) == true

        // Order matters for the adapter: displayed access points, displayed remote locks, other
        // keys, Sollavia locks, then the optional SaltoLock.
        val allTenantPoints = ArrayList<Any?>().apply {
            // Without access points the other lists are not shown either
            if (accessPoints != null) {
                addAll(accessPoints.filter { it.isDisplayed() })
                addAll(remoteLocks?.filter { it.isDisplayed() }.orEmpty())
                addAll(otherKeys.orEmpty())
                addAll(sollaviaLocks.orEmpty())
            }
            // This check sits outside the accessPoints check. If accessPoints is null but Salto
            // applies, the list holds a single SaltoLock and the visible branch below runs.
            if (isSaltoEnabled && fragment.viewModel.shouldShowSaltoLock()) {
                add(SaltoLock())
            }
        }
        if (allTenantPoints.isNotEmpty()) {
            val binding = fragment.getBindingOf()
            binding.rvAccessPoints.visibility = View.VISIBLE
            binding.labelNoItems.visibility = View.GONE

            // Only keys that support virtual keys go in here, so other keys and the SaltoLock
            // never do. The access points are passed unfiltered by isDisplayed.
            val keysToDisplay =
                buildList<Any?> {
                    addAll(fragment.filterVirtualKeysStatic(accessPoints.orEmpty()))
                    addAll(remoteLocks?.filter { it.supportsVirtualKeys() }.orEmpty())
                    addAll(sollaviaLocks.orEmpty().filter { it.hasCapability(BmxAccessPointCapability.VirtualKeys) })
                }
            // The shared list is cleared and refilled in place, so anyone holding the same list
            // sees the new contents.
            fragment.getKeyListStatic().also {
                it.clear()
                it.addAll(keysToDisplay)
            }
            fragment.setAccessPoints(allTenantPoints)
            fragment.getAdapterOf()!!.submitList(allTenantPoints)
            // This runs only when the Sollavia lock list is non-null; an empty list is still
            // forwarded.
            sollaviaLocks?.let(fragment::forwardRalvaTia)
            fragment.showMaintenanceAiStatic()
            fragment.stopRefreshingStatic()
        } else {
            // An empty result also covers the case where every list is null.
            fragment.clearAccessPointsStatic()
        }
        fragment.refreshShortCutsStatic()
    }
}
