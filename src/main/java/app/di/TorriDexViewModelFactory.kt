/*
 * Builds a TorriDexViewModel, which takes no constructor arguments, so nothing is resolved from
 * the scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import app.torridex.TorriDexViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TorriDexViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        return TorriDexViewModel()
    }
}
