/*
 * Chooses, once per view model, the screen that follows the splash and publishes it as a replayed
 * step. A signed-in user leads to TAB; otherwise the repository's intro flag picks INTRO or LOGIN.
 * The nested factory builds the view model from the injected repository and dispatchers.
 */
package com.elnorel.elnorel.ui.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.api.User
import dispatchers.CoroutineDispatchers
import repository.SplashRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class SplashViewModel(
    private val repository: SplashRepository,
    private val dispatcherProvider: CoroutineDispatchers,
) : ViewModel() {

    /**
     * Replays the step to each collector, so an early step is not lost and an activity recreated
     * after the step (e.g. on rotation) receives it again.
     */
    private val effectFlow = MutableSharedFlow<SplashScreenNextStep>(replay = 1)
    /**
     * This is exposed as a read-only Flow, so collectors can only receive and cannot emit.
     */
    val uiEffects: Flow<SplashScreenNextStep> = effectFlow

    init {
        // Launched from init on the io dispatcher, so the lookup starts when the view model is
        // created and is cancelled when it is cleared.
        viewModelScope.launch(dispatcherProvider.io()) {
            val step = when {
                // A user takes priority: with a user present and the intro pending, the step is
                // still TAB.
                User.getUser() != null -> SplashScreenNextStep.TAB
                repository.shouldShowIntro() -> SplashScreenNextStep.INTRO
                else -> SplashScreenNextStep.LOGIN
            }
            // With replay = 1, this emit does not wait for a collector; the step is buffered.
            effectFlow.emit(step)
        }
    }

    class SplashViewModelFactory(
        private val repository: SplashRepository,
        private val dispatcherProvider: CoroutineDispatchers,
    ) : ViewModelProvider.Factory {

        /**
         * modelClass is ignored, and a SplashViewModel is returned unchecked as T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SplashViewModel(repository, dispatcherProvider) as T
        }
    }
}
