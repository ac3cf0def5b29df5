/*
 * Creates a FaqViewModel from the support repository and the analytics repository, both resolved
 * by type from the Koin scope and passed by name.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.account.support.screens.faq.FaqViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.SupportRepository

internal class FaqViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        // A missing definition for either type makes get throw, so no view model is built.
        val supportRepository = scope.get<SupportRepository>()
        val analyticsRepository = scope.get<AnalyticsRepository>()
        return FaqViewModel(
            supportRepository = supportRepository,
            analyticsRepository = analyticsRepository
        )
    }
}
