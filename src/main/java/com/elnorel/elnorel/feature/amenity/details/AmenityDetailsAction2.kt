/*
 * Actions fed to the amenity details reducer: start loading, deliver a loaded amenity with the
 * building's optional fee strategy, or report an error.
 */
package com.elnorel.elnorel.feature.amenity.details

import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum
import app.callback.Action

sealed interface AmenityDetailsAction2 : Action {
    data object SetLoading : AmenityDetailsAction2
    data class SetLoaded(
        val amenity: BmxAmenitySpace,
        val feeStrategy: AmenityReservationsFeeStrategiesEnum?
    ) : AmenityDetailsAction2
    data object SetError : AmenityDetailsAction2
}
