/*
 * Builds NewRequestViewModel for the new support request screen from an issue reporter, a support
 * repository and the analytics repository, all resolved from the Koin scope.
 */
package app.di

import account.terms.SupportRepository
import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.account.support.screens.new_request.NewRequestViewModel
import reporting.IssueReporter
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class NewRequestViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        // The lookups run top to bottom, so a missing IssueReporter fails before either repository
        // is resolved.
        val issueReporter = scope.get<IssueReporter>()
        val uploadRepository = scope.get<SupportRepository>()
        val repository = scope.get<AnalyticsRepository>()
        return NewRequestViewModel(issueReporter, uploadRepository, repository)
    }
}
