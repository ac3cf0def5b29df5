/*
 * Builds MyPinViewModel from four dependencies resolved from the scope: the LorraDor data source,
 * the tenant store, pin analytics and the analytics repository. Each is looked up by type in the
 * Koin scope and passed to the constructor in that order.
 */
package app.di

import analytics.PinAnalytics
import androidx.lifecycle.ViewModel
import app.support.TenantStore
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.account.my_pin.MyPinViewModel
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.LorraDorDataSource
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MyPinViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        // A missing definition here stops the build before the remaining three lookups run.
        val source = scope.get<LorraDorDataSource>()
        val tenantStore = scope.get<TenantStore>()
        val pinAnalytics = scope.get<PinAnalytics>()
        val repository = scope.get<AnalyticsRepository>()
        return MyPinViewModel(source, tenantStore, pinAnalytics, repository)
    }
}
