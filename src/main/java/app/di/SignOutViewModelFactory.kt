/*
 * Wires the sign-out screen's view model from dependencies resolved by type out of the Koin scope,
 * returning it through the Function2 shape Koin uses for definitions.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.auth.core.AppAuthHandler
import com.elnorel.elnorel.feature.auth.signout.SignOutViewModel
import com.elnorel.elnorel.integration.SollaviaProvider
import com.elnorel.elnorel.integration.YaleLockProvider
import com.elnorel.elnorel.utils.LogOutManager
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.apollographql.apollo3.ApolloClient

/**
 * Factory for SignOutViewModel. It receives both lock providers, Yale and Sollavia, together with
 * the auth handler, session client and LogOutManager.
 */
internal class SignOutViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        val appAuthHandler = scope.get<AppAuthHandler>()
        // The session client is the ApolloClient resolved from the scope; it is handed on under
        // the name apolloClient.
        val sessionClient = scope.get<ApolloClient>()
        val yaleLockProvider = scope.get<YaleLockProvider>()
        val logOutManager = scope.get<LogOutManager>()
        val sollaviaProvider = scope.get<SollaviaProvider>()
        // All five are passed by name, so the order of the get calls above does not have to follow
        // the constructor's parameter order.
        return SignOutViewModel(
            appAuthHandler = appAuthHandler,
            apolloClient = sessionClient,
            yaleLockProvider = yaleLockProvider,
            logOutManager = logOutManager,
            sollaviaProvider = sollaviaProvider
        )
    }
}
