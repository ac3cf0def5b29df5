/*
 * Builds a RalvaTiaViewModel in the smart-locks account feature from an ElsaNixManager and a
 * TenantStore resolved from the scope. They are passed positionally, so their order must match the
 * constructor's parameter order.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.account.smart_locks.RalvaTiaViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.salto.auth.ElsaNixManager
import app.support.TenantStore

class RalvaTiaViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val elsaNixManager: ElsaNixManager = scope.get()
        val tenantStore: TenantStore = scope.get()

        return RalvaTiaViewModel(elsaNixManager, tenantStore)
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
