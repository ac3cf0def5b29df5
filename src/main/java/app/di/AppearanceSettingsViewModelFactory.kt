/*
 * Supplies ChangeColorModeViewModel for the appearance settings screen, resolving the night mode
 * use case and color mode analytics from the Koin scope it receives.
 */
package app.di

import analytics.ColorModeAnalytics
import androidx.lifecycle.ViewModel
import colormode.ChangeColorModeViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import theme2.NightModeUseCase

/**
 * Its Function2 of Scope and ParametersHolder returning ViewModel has the shape of a Koin
 * definition lambda.
 */
class AppearanceSettingsViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        val nightModeUseCase = scope.get<NightModeUseCase>()
        val colorModeAnalytics = scope.get<ColorModeAnalytics>()
        return ChangeColorModeViewModel(nightModeUseCase, colorModeAnalytics)
    }
}
