/*
 * Creates a RequestDetailsViewModel from the RequestService resolved by type out of the Koin scope
 * and passed by position; get throws instead of returning when the scope has no definition for it.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.account.support.screens.request_details.RequestDetailsViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.RequestService

internal class RequestDetailsViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val requestService = scope.get<RequestService>()
        return RequestDetailsViewModel(requestService)
    }
}
