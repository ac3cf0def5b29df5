/*
 * Creates WidgetConfigViewModel for the home screen widget configuration, resolving the call
 * service from the Koin scope.
 */
package app.di

import account.terms.CallService
import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.legacy.home_screen_app_widget.WidgetConfigViewModel
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class WidgetConfigViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ViewModel {
        // If no CallService is defined in the scope, get throws and the widget view model is not
        // built.
        val callService = scope.get<CallService>()
        return WidgetConfigViewModel(callService)
    }
}
