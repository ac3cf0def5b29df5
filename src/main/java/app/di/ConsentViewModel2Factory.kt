/*
 * Creates ConsentViewModel2, resolving its single dependency, the consent use case, from the Koin
 * scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import app.consent.vm.ConsentViewModel2
import app.consent.usecase.ConsentUseCase
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ConsentViewModel2Factory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        // It depends on the use case rather than on the ConsentRepository that the other consent
        // factories resolve.
        val consentUseCase = scope.get<ConsentUseCase>()
        return ConsentViewModel2(consentUseCase)
    }
}
