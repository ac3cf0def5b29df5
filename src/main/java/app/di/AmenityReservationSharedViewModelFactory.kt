package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AmenityDetailsRepository
import com.elnorel.elnorel.feature.amenity.reservation.AmenityReservationSharedViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for AmenityReservationSharedViewModel.
 */
internal class AmenityReservationSharedViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ViewModel {
        // The amenity id is resolved by the plain String type, so it is whichever String
        // definition the scope holds.
        val amenityId = p1.get<String>()
        val amenityDetailsRepository = p1.get<AmenityDetailsRepository>()
        return AmenityReservationSharedViewModel(
            amenityId = amenityId,
            repository = amenityDetailsRepository
        )
    }
}
