/*
 * Returns a new StandaloneViewModel on each call and needs nothing from the Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import standalone.StandaloneViewModel

class StandaloneViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        return StandaloneViewModel()
    }
}
