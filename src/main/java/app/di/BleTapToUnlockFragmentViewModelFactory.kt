/*
 * Builds the view model for the tap-to-unlock screen by resolving four dependencies from a Koin
 * scope: the Sollavia provider and repository, a vibration helper and resource strings. The
 * resolved objects go straight into the BleTapToUnlockFragmentViewModel constructor in that order.
 */
package app.di

import androidx.lifecycle.ViewModel
import app.support.ResourceStrings
import app.support.VibrationHelper
import com.elnorel.elnorel.data.repository.SollaviaRepository
import com.elnorel.elnorel.feature.hometab.BleTapToUnlockFragmentViewModel
import com.elnorel.elnorel.integration.SollaviaProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class BleTapToUnlockFragmentViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * Each invoke resolves all four afresh, and whether they are shared instances depends on how
     * each is declared in the Koin module.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val sollaviaProvider = scope.get<SollaviaProvider>()
        val sollaviaRepository = scope.get<SollaviaRepository>()
        val vibrationHelper = scope.get<VibrationHelper>()
        val resourceStrings = scope.get<ResourceStrings>()
        return BleTapToUnlockFragmentViewModel(sollaviaProvider, sollaviaRepository, vibrationHelper, resourceStrings)
    }
}
