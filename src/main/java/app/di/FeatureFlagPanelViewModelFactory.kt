/*
 * Creates a FeatureFlagPanelViewModel whose only dependency, FeatureFlagRepository, is resolved
 * from the Koin scope and passed by position; get throws when the scope has no definition for it.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.developer.feature_flags.FeatureFlagPanelViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.FeatureFlagRepository

internal class FeatureFlagPanelViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val featureFlagRepository = scope.get<FeatureFlagRepository>()
        return FeatureFlagPanelViewModel(featureFlagRepository)
    }
}
