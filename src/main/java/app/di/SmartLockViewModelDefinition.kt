/*
 * Builds a LockDetailsViewModel around one BmxSmartLock taken from the scope by class, so the lock
 * to show must already be resolvable in that scope when the view model is created.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.model.domain.BmxSmartLock
import lorneno.lockdetails.LockDetailsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SmartLockViewModelDefinition :
    (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel = LockDetailsViewModel(
        smartLock = scope.get(BmxSmartLock::class),
    )

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
