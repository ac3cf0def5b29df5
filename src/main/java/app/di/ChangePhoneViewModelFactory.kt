/*
 * Builds ChangePhoneViewModel from a repository task, a repository job and the analytics
 * repository, each looked up in the Koin scope and passed by position.
 */
package app.di

import androidx.lifecycle.ViewModel
import app.repository.task.RepositoryJob
import app.repository.task.RepositoryTask
import changephone3.ChangePhoneViewModel
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ChangePhoneViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * If any of the three lookups throws, the later ones are not attempted and nothing is built.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val repositoryTask = scope.get<RepositoryTask>()
        val repositoryJob = scope.get<RepositoryJob>()
        val repository = scope.get<AnalyticsRepository>()
        return ChangePhoneViewModel(repositoryTask, repositoryJob, repository)
    }
}
