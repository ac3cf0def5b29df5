/*
 * Creates an OtpSessionViewModel from a single RepositoryUseCase resolved from the Koin scope and
 * passed by position; get throws if the scope holds no definition for that type.
 */
package app.di

import androidx.lifecycle.ViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.viewmodels.RepositoryUseCase
import app.otp.viewmodel.OtpSessionViewModel

internal class OtpSessionViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val repositoryUseCase = scope.get<RepositoryUseCase>()
        return OtpSessionViewModel(repositoryUseCase)
    }
}
