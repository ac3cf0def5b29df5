/*
 * Creates a RequestListViewModel from the SupportRepository resolved by type out of the Koin scope
 * and passed by position; get throws rather than returning when no definition exists.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.account.support.screens.request_list.RequestListViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.SupportRepository

internal class RequestListViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val supportRepository = scope.get<SupportRepository>()
        return RequestListViewModel(supportRepository)
    }
}
