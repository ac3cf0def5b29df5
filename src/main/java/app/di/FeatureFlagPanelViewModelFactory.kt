package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.developer.feature_flags.FeatureFlagPanelViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.FeatureFlagRepository

/**
 * Builds FeatureFlagPanelViewModel on FeatureFlagRepository, and each invoke creates a separate
 * instance.
 */
internal class FeatureFlagPanelViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ViewModel {
        val featureFlagRepository = p1.get<FeatureFlagRepository>()
        return FeatureFlagPanelViewModel(featureFlagRepository)
    }
}
