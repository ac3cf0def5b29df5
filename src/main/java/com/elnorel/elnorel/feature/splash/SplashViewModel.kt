package com.elnorel.elnorel.feature.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import app.logging2.DispatcherProvider
import intro.IntroRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.support.PreferenceStore

/**
 * Decides which screen follows the splash screen and whether the logo animation is shown.
 */

class SplashViewModel(
    private val repository: IntroRepository,
    dispatcherProvider: DispatcherProvider,
    private val sharedPreferencesUtils: SharedPreferencesUtil,
) : ViewModel() {

    /**
     * next step channel
     *
     */
    private val nextStepChannel = Channel<SplashResult>(Channel.RENDEZVOUS)

    /**
     * next step flow
     *
     */
    val nextStepFlow = nextStepChannel.receiveAsFlow()

    /**
     *
     * splash result
     * @property nextStep
     * @property showAnimation
     */

    data class SplashResult(
        val nextStep: SplashScreenNextStep,
        val showAnimation: Boolean,
    )

    init {
        viewModelScope.launch(dispatcherProvider.io()) {
            val nextStep = when {
                readLoggedInFlag() -> SplashScreenNextStep.TAB
                repository.shouldShowIntro() -> SplashScreenNextStep.INTRO
                else -> SplashScreenNextStep.LOGIN
            }
            // Intro launches never animate, and because && short-circuits, the stored animation
            // version is only read and updated when heading to TAB or LOGIN.
            val shouldShowAnimation = nextStep != SplashScreenNextStep.INTRO && checkAnimationVersion()
            // Rendezvous channel: send suspends until a collector of nextStepFlow takes the
            // result, and each result reaches only one collector.
            nextStepChannel.send(SplashResult(nextStep, shouldShowAnimation))
        }
    }

    /**
     *
     * read logged in flag
     */
    private fun readLoggedInFlag(): Boolean {
        return PreferenceStore.getFlag("loggedin", false)
    }

    /**
     *
     * check animation version; stores the current version when it changed
     * @return true if the stored animation version differed
     */
    private fun checkAnimationVersion(): Boolean {
        val prefUtil = sharedPreferencesUtils
        val sharedPrefKey = SharedPreferencesUtil.Key.LAST_ANIMATION_VERSION
        // Shows the animation once per version. A stored "1.61.0" is overwritten with "1.62.0" and
        // returns true; the next launch reads "1.62.0" and returns false.
        return if (prefUtil.getString(sharedPrefKey, "") != "1.62.0") {
            prefUtil.setString(sharedPrefKey, "1.62.0")
            true
        } else {
            false
        }
    }
}
