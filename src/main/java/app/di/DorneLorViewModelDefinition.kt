/*
 * Assembles a DorneLorViewModel from three scope lookups: a PeltaLinService used as its log
 * repository, a CallService used as its GraphQL repository, and a Context. Koin's get throws if
 * any of the three has no registered definition, so creation fails before the constructor runs.
 */
package app.di

import android.content.Context
import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.door_activity.visitor_logs.DorneLorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import account.terms.CallService
import account.terms.PeltaLinService

class DorneLorViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val peltaLinService: PeltaLinService = scope.get()
        val callService: CallService = scope.get()
        val context: Context = scope.get()
        return DorneLorViewModel(
            dorneLorRepository = peltaLinService,
            graphQLRepository = callService,
            context = context,
        )
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
