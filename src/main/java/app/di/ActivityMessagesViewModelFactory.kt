/*
 * Creates an ActivityMessagesViewModel as a Koin definition function of scope and parameters,
 * resolving each dependency by type from the scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.account.activity_messages.ActivityMessagesViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.CallService
import account.terms.RequestService
import app.support.TenantStore

internal class ActivityMessagesViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val tenantStore = scope.get<TenantStore>()
        val callService = scope.get<CallService>()
        val requestService = scope.get<RequestService>()
        // TenantStore, CallService and RequestService fill bmxTenantManager, graphQLRepository and
        // accountPreferencesRepository in that order; a missing definition makes get throw before
        // this call.
        return ActivityMessagesViewModel(
            bmxTenantManager = tenantStore,
            graphQLRepository = callService,
            accountPreferencesRepository = requestService
        )
    }
}
