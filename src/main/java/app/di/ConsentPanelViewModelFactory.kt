/*
 * Creates the developer consent panel view model with the consent repository taken from the Koin
 * scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.ConsentRepository
import com.elnorel.elnorel.feature.developer.consent.ConsentPanelViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ConsentPanelViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * This factory and ConsentViewModelFactory both resolve ConsentRepository from the scope they
     * receive.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val repository = scope.get<ConsentRepository>()
        return ConsentPanelViewModel(repository)
    }
}
