/*
 * Builds a TermsOfServiceUpdateViewModel for onboarding by resolving a TermsOfServiceRepository
 * from the scope and handing it over as the view model's repository; a missing definition makes
 * Koin throw at creation.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.onboarding.terms_of_service.TermsOfServiceUpdateViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.TermsOfServiceRepository

class TermsOfServiceUpdateViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val termsOfServiceRepository: TermsOfServiceRepository = scope.get()
        return TermsOfServiceUpdateViewModel(
            repository = termsOfServiceRepository,
        )
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
