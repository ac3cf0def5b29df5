/*
 * Lets the Android ViewModel provider create view models by resolving them from a Koin scope, with
 * access to a saved state handle.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.core.annotation.KoinInternalApi

public class KoinViewModelFactory<T : ViewModel>(
    private val kClass: KClass<T>,
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parentFactory: (() -> ParametersHolder)?,
) : ViewModelProvider.Factory {

    @OptIn(KoinInternalApi::class)
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        // This is rebuilt on each create call, so the parent parameters are re-evaluated and the
        // handle comes from these extras.
        val params = SavedStateInstanceFactory(parentFactory, extras)
        // Resolves the kClass given to the constructor, with its qualifier, and does not use the
        // modelClass argument.
        return scope.getWithParameters(kClass, qualifier, params)
    }
}
