/*
 * Builds the VirtualKeysViewModel for key generation, supplying the scope's CallService as its
 * GraphQL repository, the same type the DorneLor definition passes for that role.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.CallService

class VirtualKeysViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val callService: CallService = scope.get()
        return VirtualKeysViewModel(
            graphQLRepository = callService,
        )
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
