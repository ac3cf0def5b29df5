/*
 * Builds an AmenitiesViewModel by resolving an AmenityService from the given Koin scope and
 * passing it in as the view model's amenities repository.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.building_tab.amenities_reservations.amenities.AmenitiesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.AmenityService

class AmenitiesViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val amenityService: AmenityService = scope.get()
        return AmenitiesViewModel(
            amenitiesRepository = amenityService,
        )
    }

    /**
     * Lets an instance serve as a Koin definition function; invoke only forwards to create, so
     * both entry points build the same kind of object.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
