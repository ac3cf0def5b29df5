/*
 * Creates AwayMessageViewModel, resolving the tenant store and the request service from the given
 * Koin scope and handing them to the constructor in that order.
 */
package app.di

import account.terms.RequestService
import androidx.lifecycle.ViewModel
import app.support.TenantStore
import com.elnorel.elnorel.feature.account.away_message.AwayMessageViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AwayMessageViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * If either definition is missing, Koin's get throws and no view model is created.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val tenantStore = scope.get<TenantStore>()
        val requestService = scope.get<RequestService>()
        return AwayMessageViewModel(tenantStore, requestService)
    }
}
