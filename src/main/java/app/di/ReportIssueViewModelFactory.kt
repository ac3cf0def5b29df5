/*
 * Creates a ReportIssueViewModel from the IssueReporter resolved out of the Koin scope; a missing
 * definition makes get throw and no view model is returned.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.help.ReportIssueViewModel
import reporting.IssueReporter
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ReportIssueViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val issueReporter = scope.get<IssueReporter>()
        return ReportIssueViewModel(issueReporter)
    }
}
