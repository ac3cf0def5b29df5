/*
 * Builds or retrieves the HomeTabViewModel through Koin's resolveViewModel, using a store owner
 * and creation extras that are produced on demand, plus the fragment's Koin scope.
 */
package com.elnorel.elnorel.feature.hometab

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class HomeTabViewModelFactory(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val storeOwnerProvider: Function0<ViewModelStoreOwner>,
    private val extrasProducer: Function0<CreationExtras?>?,
    private val parameters: ParametersDefinition?,
) : Function0<HomeTabViewModel> {
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): HomeTabViewModel {
        // The owner is only requested at invoke time, and the view model is kept in whatever store
        // that owner returns, which decides how long it lives and who shares it.
        val storeOwner: ViewModelStoreOwner = storeOwnerProvider()
        val store: ViewModelStore = storeOwner.viewModelStore
        // A null producer, or a producer that returns null, falls back to the fragment's default
        // creation extras.
        val extras: CreationExtras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            HomeTabViewModel::class,
            store,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters,
        )
    }
}
