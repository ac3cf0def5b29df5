/*
 * Creates a LornenoFobNavigationViewModel whose only dependency is a SavedStateHandle fetched from
 * the scope by class, so the view model reads whatever saved state that scope supplies.
 */
package app.di

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobNavigationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class LornenoFobNavigationViewModelDefinition :
    (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel = LornenoFobNavigationViewModel(
        savedStateHandle = scope.get(SavedStateHandle::class),
    )

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
