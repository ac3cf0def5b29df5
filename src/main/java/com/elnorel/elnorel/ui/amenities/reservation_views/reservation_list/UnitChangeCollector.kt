/*
 * Reloads the reservation list each time the unit flow emits a non-null unit.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_list

import com.elnorel.elnorel.api.Unit
import logging3.AppLogger
import kotlinx.coroutines.flow.FlowCollector

internal class UnitChangeCollector(private val fragment: ReservationListFragment) : FlowCollector<Unit?> {

    override suspend fun emit(value: Unit?) {
        // Null emissions are skipped without logging or reloading.
        if (value != null) {
            AppLogger.info("ReservationListFragment", "Unit Change Triggered")
            fragment.reload()
        }
    }
}
