/*
 * Creates ViewModels through ViewModelProvider with a factory from ht.b_2, then chooses the key to
 * fetch them under. createViewModel takes a per-class string from AppDispatchers.instance and
 * passes it as the suffix to resolveViewModelKey.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.qualifier.Qualifier
import dispatchers.AppDispatchers
import org.koin.core.scope.Scope
import types.TypeKey

internal fun resolveViewModelKey(qualifier: Qualifier?, key: String?, suffix: String?): String?{
    // An explicit key wins. Otherwise the qualifier value "main" with suffix "Foo" gives
    // "main_Foo", or just "main" with no suffix. With no key and no qualifier the result is null.
    if (key == null){
        return if (qualifier != null){
           qualifier.value + (if (suffix != null) "_$suffix" else "")
        } else{
            null
        }
    } else{
        return key
    }
}

internal fun createViewModel(
    vmClass: TypeKey,
    viewModelStore: ViewModelStore,
    key: String? = null,
    extras: CreationExtras,
    qualifier: Qualifier? = null,
    scope: Scope,
    parameters: (() -> Any?)? = null
): ViewModel {
    val factory = ht.b_2(vmClass, scope, qualifier, parameters)
    val viewModelProvider = ViewModelProvider.create(
        store = viewModelStore,
        factory = factory,
        extras = extras
    )
    val typeQualifier = AppDispatchers.instance
        .qualifierFor(vmClass)
    val resolvedKey = resolveViewModelKey(qualifier, key, typeQualifier)
    // A null key falls back to the provider's default lookup by class alone.
    return if (resolvedKey != null ) {
        viewModelProvider[resolvedKey, vmClass]
    } else {
        viewModelProvider[vmClass]
    }
}
