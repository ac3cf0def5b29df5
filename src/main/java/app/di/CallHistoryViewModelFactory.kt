/*
 * Creates CallHistoryViewModel with the call history store resolved from the Koin scope passed to
 * invoke.
 */
package app.di

import androidx.lifecycle.ViewModel
import app.calls.history.CallHistoryStore
import callhistory.CallHistoryViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CallHistoryViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * If the store cannot be resolved, get throws before any view model exists.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val callHistoryStore = scope.get<CallHistoryStore>()
        return CallHistoryViewModel(callHistoryStore)
    }
}
