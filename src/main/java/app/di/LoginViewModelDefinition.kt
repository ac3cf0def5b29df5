/*
 * Builds the sign-in LoginViewModel from an AppAuthHandler, a SignInRepository and a
 * PermanentTokenRepository resolved from the Koin scope. Each is looked up by its declared type,
 * so whichever implementation the module binds to that type is what the view model receives.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.PermanentTokenRepository
import com.elnorel.elnorel.feature.auth.core.AppAuthHandler
import com.elnorel.elnorel.feature.auth.signin.LoginViewModel
import com.elnorel.elnorel.feature.legacy.auth.signin.data.SignInRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LoginViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val appAuthHandler: AppAuthHandler = scope.get()
        val signInRepository: SignInRepository = scope.get()
        val permanentTokenRepository: PermanentTokenRepository = scope.get()

        return LoginViewModel(
            appAuthHandler = appAuthHandler,
            repository = signInRepository,
            permanentTokenRepository = permanentTokenRepository,
        )
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
