/*
 * Creates a DeliveryPassViewModel from a Moshi instance, the delivery pass service, a dispatcher
 * provider and resource strings, each resolved by type from the Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.model.DeliveryPassViewModel
import com.squareup.moshi.Moshi
import app.logging2.DispatcherProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.DeliveryPassService
import app.support.ResourceStrings

internal class DeliveryPassViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val moshi = scope.get<Moshi>()
        val deliveryPassService = scope.get<DeliveryPassService>()
        val dispatcherProvider = scope.get<DispatcherProvider>()
        val resourceStrings = scope.get<ResourceStrings>()
        // Named arguments map DeliveryPassService to repository, DispatcherProvider to dispatchers
        // and ResourceStrings to resourceProvider, so the order of the get calls above does not
        // matter.
        return DeliveryPassViewModel(
            moshi = moshi,
            repository = deliveryPassService,
            dispatchers = dispatcherProvider,
            resourceProvider = resourceStrings
        )
    }
}
