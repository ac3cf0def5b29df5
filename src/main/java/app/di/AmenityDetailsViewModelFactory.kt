/*
 * Builds the amenity details view model inside a Koin scope: it resolves an id string and the
 * amenity details repository, then passes both to the constructor in that order.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AmenityDetailsRepository
import com.elnorel.elnorel.feature.amenity.details.AmenityDetailsViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AmenityDetailsViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        // This takes whatever String definition the scope holds, so the scope must provide one for
        // it to serve as the id.
        val id = scope.get<String>()
        val repository = scope.get<AmenityDetailsRepository>()
        return AmenityDetailsViewModel(id, repository)
    }
}
