/*
 * Builds the SplashViewModel from an IntroRepository, a DispatcherProvider and a
 * SharedPreferencesUtil, each resolved from the Koin scope by its declared type. The constructor
 * parameter is named sharedPreferencesUtils with a trailing s, so the named argument must keep
 * that spelling.
 */
package app.di

import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.feature.splash.SplashViewModel
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import app.logging2.DispatcherProvider
import intro.IntroRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SplashViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    fun create(scope: Scope, params: ParametersHolder): ViewModel {
        val introRepository: IntroRepository = scope.get()
        val dispatcherProvider: DispatcherProvider = scope.get()
        val sharedPreferencesUtil: SharedPreferencesUtil = scope.get()
        return SplashViewModel(
            repository = introRepository,
            dispatcherProvider = dispatcherProvider,
            sharedPreferencesUtils = sharedPreferencesUtil,
        )
    }

    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel = create(scope, params)
}
