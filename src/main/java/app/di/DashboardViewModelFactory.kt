/*
 * Creates a DashboardViewModel whose one dependency, SharedDefaults, is resolved from the Koin
 * scope; get throws if the scope has no definition for it.
 */
package app.di

import androidx.lifecycle.ViewModel
import dashboard.DashboardViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import util.SharedDefaults

internal class DashboardViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val sharedDefaults = scope.get<SharedDefaults>()
        return DashboardViewModel(sharedDefaults)
    }
}
