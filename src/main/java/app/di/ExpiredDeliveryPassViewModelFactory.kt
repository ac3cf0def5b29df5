/*
 * Creates an ExpiredDeliveryPassViewModel from the delivery pass service and a dispatcher
 * provider, both resolved by type from the Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.model.ExpiredDeliveryPassViewModel
import app.logging2.DispatcherProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.DeliveryPassService

internal class ExpiredDeliveryPassViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val deliveryPassService = scope.get<DeliveryPassService>()
        val dispatcherProvider = scope.get<DispatcherProvider>()
        // DeliveryPassService is passed as repository and DispatcherProvider as dispatchers; get
        // throws before this call if either type lacks a definition.
        return ExpiredDeliveryPassViewModel(
            repository = deliveryPassService,
            dispatchers = dispatcherProvider
        )
    }
}
