/*
 * Builds ManageVirtualFobsViewModel from the virtual fob repository and an Android Context, both
 * resolved from the Koin scope.
 */
package app.di

import android.content.Context
import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.VirtualFobRepository
import com.elnorel.elnorel.feature.account.manage_virtual_fobs.ManageVirtualFobsViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ManageVirtualFobsViewModelFactory: Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val repository = scope.get<VirtualFobRepository>()
        // The scope must hold a Context definition, and the resolved instance is passed straight
        // to the view model.
        val context = scope.get<Context>()
        return ManageVirtualFobsViewModel(repository, context)
    }
}
