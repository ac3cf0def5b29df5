/*
 * Returns a new PasswordViewModel on each call, without resolving anything from the scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import password.PasswordViewModel

class EmptyViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        return PasswordViewModel()
    }
}
