/*
 * Immutable screen state. It starts as LOADING with no amenity. The amenity and fee strategy are
 * filled in by the loaded action.
 */
package com.elnorel.elnorel.feature.amenity.details

import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum

data class AmenityDetailsViewState(
    val loadStatus: LoadStatus = LoadStatus.LOADING,
    val amenity: BmxAmenitySpace? = null,
    val feeStrategy: AmenityReservationsFeeStrategiesEnum? = null
) {
    enum class LoadStatus {
        LOADING, ERROR, LOADED
    }
}
