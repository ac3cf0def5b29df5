/*
 * Creates an AmenityReservationSharedViewModel from two values resolved by type from the Koin
 * scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AmenityDetailsRepository
import com.elnorel.elnorel.feature.amenity.reservation.AmenityReservationSharedViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class AmenityReservationSharedViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // The id is looked up by the bare String type, so it is whichever String definition the
        // scope resolves; get throws if there is none.
        val amenityId = scope.get<String>()
        val amenityDetailsRepository = scope.get<AmenityDetailsRepository>()
        return AmenityReservationSharedViewModel(
            amenityId = amenityId,
            repository = amenityDetailsRepository
        )
    }
}
