/*
 * Creates OtpRequestViewModel from the RepositoryUseCase resolved in the Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import app.otp.viewmodel.OtpRequestViewModel
import app.viewmodels.RepositoryUseCase
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ProviderViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        // If the scope lacks a RepositoryUseCase definition, get throws here.
        val repositoryUseCase = scope.get<RepositoryUseCase>()
        return OtpRequestViewModel(repositoryUseCase)
    }
}
