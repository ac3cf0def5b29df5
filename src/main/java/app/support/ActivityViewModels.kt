/*
 * Resolves activity-scoped view models through Koin. Each function reads the activity's
 * ViewModelStore, its default creation extras and its Koin scope, then asks resolveViewModel for
 * one class with no qualifier and no parameters. The view model is kept in the activity's own
 * store, so it lives as long as that store does.
 */
package app.support

import androidx.activity.ComponentActivity
import com.elnorel.elnorel.feature.legacy.activities.TabViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import password.PasswordViewModel

/**
 * The opt-in covers the Koin calls below that are marked as internal API.
 */
@OptIn(KoinInternalApi::class)
fun getHomeViewModel(activity: ComponentActivity): PasswordViewModel {
    val viewModelStore = activity.viewModelStore
    val creationExtras = activity.defaultViewModelCreationExtras
    val scope = activity.getKoinScope()
    return resolveViewModel(
        PasswordViewModel::class,
        viewModelStore,
        extras = creationExtras,
        qualifier = null,
        scope = scope,
        parameters = null
    )
}

@OptIn(KoinInternalApi::class)
fun getTabViewModel(activity: ComponentActivity): TabViewModel {
    val viewModelStore = activity.viewModelStore
    val creationExtras = activity.defaultViewModelCreationExtras
    val scope = activity.getKoinScope()
    return resolveViewModel(
        TabViewModel::class,
        viewModelStore,
        extras = creationExtras,
        qualifier = null,
        scope = scope,
        parameters = null
    )
}
