/*
 * Creates AppearanceViewModel from three dependencies resolved by type from the Koin scope: the
 * night mode use case, a night mode reader and color mode analytics.
 */
package app.di

import androidx.lifecycle.ViewModel
import analytics.ColorModeAnalytics
import com.elnorel.elnorel.feature.account.appearance.AppearanceViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import theme2.NightModeReader
import theme2.NightModeUseCase

class AppearanceViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    /**
     * The three lookups run top to bottom, and all must succeed before the constructor is called.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val nightModeUseCase = scope.get<NightModeUseCase>()
        val nightModeReader = scope.get<NightModeReader>()
        val colorModeAnalytics = scope.get<ColorModeAnalytics>()
        return AppearanceViewModel(nightModeUseCase, nightModeReader, colorModeAnalytics)
    }
}
