/*
 * Creates a LornenoFobTenantListViewModel backed by the InstallerRepository that the Koin scope
 * resolves by class; no other inputs are involved, and each call returns a new view model.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.InstallerRepository
import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobTenantListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LornenoFobTenantListViewModelDefinition :
    (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel = LornenoFobTenantListViewModel(
        installerRepository = scope.get(InstallerRepository::class),
    )

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
