/*
 * Builds the legacy TabViewModel from seven dependencies, each resolved with an untyped
 * scope.get() whose type Kotlin infers from the matching constructor parameter. Changing a
 * parameter's type therefore changes what is looked up.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.legacy.activities.TabViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TabViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        return TabViewModel(
            dispatchersProvider = scope.get(),
            graphQLRepository = scope.get(),
            reservationRepository = scope.get(),
            mfaSetupManager = scope.get(),
            userRepository = scope.get(),
            cameraRepository = scope.get(),
            sollaviaProvider = scope.get(),
        )
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
