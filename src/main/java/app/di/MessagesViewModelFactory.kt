/*
 * Creates MessagesViewModel with a message fetcher and a dispatcher provider resolved from the
 * Koin scope.
 */
package app.di

import androidx.lifecycle.ViewModel
import app.logging2.DispatcherProvider
import app.messages.MessageFetcher
import com.elnorel.elnorel.feature.legacy.recent.messages.viewmodel.MessagesViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MessagesViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val messageFetcher = scope.get<MessageFetcher>()
        // Because the dispatcher provider is resolved here, the Koin module decides which
        // dispatchers the view model uses, not this factory.
        val dispatcherProvider = scope.get<DispatcherProvider>()
        return MessagesViewModel(messageFetcher, dispatcherProvider)
    }
}
