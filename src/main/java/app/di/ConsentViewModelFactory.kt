/*
 * Builds ConsentViewModel from the ConsentRepository resolved in the given Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.ConsentRepository
import com.elnorel.elnorel.feature.consent.ConsentViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ConsentViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        // If the scope has no ConsentRepository definition, get throws and nothing is created.
        val consentRepository = scope.get<ConsentRepository>()
        return ConsentViewModel(consentRepository)
    }
}
