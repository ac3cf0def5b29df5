/*
 * Decides where the app goes after launch and shows a consent dialog or splash animation before
 * leaving. onCreate shows the system splash screen, then collectUiEffects takes a SplashResult,
 * either retained across a configuration change or from the view model's nextStepFlow. It stores
 * that result in pendingResult and waits in ensureAnalyticsConsent until any required consent
 * choice is made. Only then does handleUiEffect route to the next screen: INTRO opens at once,
 * while TAB and LOGIN open with a fade either immediately or after the logo animation.
 */
package com.elnorel.elnorel.feature.splash

import analytics.events.setThemeSystemBars
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import app.consent.showConsentDialog
import app.theme.AppTheme
import app.theme.ThemeAccessor
import com.elnorel.elnorel.data.repository.ConsentRepository
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.feature.legacy.intro.ui.IntroActivity
import com.elnorel.elnorel.feature.splash.components.AnimatedButterflyLogo
import integrity.IntegrityChecker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

@SuppressLint("CustomSplashScreen")
class SplashActivity : ComponentActivity() {

    private val viewModel: SplashViewModel by viewModel()
    private val consentRepository by inject<ConsentRepository>()

    /**
     * INTRO ignores showAnimation, so the intro screen never follows the logo animation.
     */
    private fun handleUiEffect(result: SplashViewModel.SplashResult) {
        when (result.nextStep) {
            SplashScreenNextStep.INTRO -> {
                startActivity(Intent(this, IntroActivity::class.java))
                finish()
            }

            else -> showContent(result.nextStep, result.showAnimation)
        }
    }


    private fun showContent(nextStep: SplashScreenNextStep, showAnimation: Boolean) {
        // Only TAB and LOGIN have a target; any other step leaves the intent null, and the
        // activity just finishes.
        val nextIntent: Intent? = when (nextStep) {
            SplashScreenNextStep.TAB -> Intent(this, TabActivity::class.java)
            SplashScreenNextStep.LOGIN -> Intent(this, LoginActivity::class.java)
            else -> null
        }

        // With animation, this Compose content replaces whatever is shown, such as the consent
        // dialog, and navigation waits for the logo callback.
        if (!showAnimation) {
            nextIntent?.let {
                startActivity(it)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            finish()
        } else {
            setContent {
                this@SplashActivity.logoContent(nextIntent, this@SplashActivity)
            }
        }
    }

    @Composable
    private fun logoContent(nextIntent: Intent?, activity: SplashActivity) {
        AppTheme(darkTheme = false) {
            showLogo(nextIntent, activity)
        }
    }

    @Composable
    private fun showLogo(nextIntent: Intent?, activity: SplashActivity) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeAccessor.colors.background.primary),
            contentAlignment = Alignment.Center
        ) {
            // The animated path leaves the splash only through this callback.
            AnimatedButterflyLogo {
                startIntentAndFinish(nextIntent, activity)
            }
        }
    }

    private fun startIntentAndFinish(
        nextIntent: Intent?,
        activity: SplashActivity
    ) {
        nextIntent?.let {
            activity.startActivity(it)
            activity.overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
        activity.finish()
    }

    /**
     * Handed to the recreated activity by onRetainCustomNonConfigurationInstance after a
     * configuration change.
     */
    private var pendingResult: SplashViewModel.SplashResult? = null

    @Suppress("DEPRECATION")
    private fun collectUiEffects() {
        lifecycleScope.launch {
            // A retained result is reused without collecting nextStepFlow again, so the recreated
            // activity repeats the same navigation.
            val retained = lastCustomNonConfigurationInstance as? SplashViewModel.SplashResult
            if (retained != null) {
                pendingResult = retained
                ensureAnalyticsConsent()
                handleUiEffect(retained)
                return@launch
            }
            // Consent is checked before every navigation, so a required choice is never skipped.
            viewModel.nextStepFlow.collect { result ->
                pendingResult = result
                ensureAnalyticsConsent()
                handleUiEffect(result)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRetainCustomNonConfigurationInstance(): Any? = pendingResult

    // Suspends until the user has made a consent choice, if opt-in is required and none was made yet.
    private suspend fun ensureAnalyticsConsent() {
        // A non-null value means the user already chose.
        if (consentRepository.analyticsConsent.value != null) return

        // Suspends until the repository knows whether opt-in applies.
        val optInRequired = consentRepository.optInRequired.first { it != null }
        if (optInRequired != true) return

        setContent {
            showConsentContent(this@SplashActivity)
        }
        // Resumes once either dialog button stores a value.
        consentRepository.analyticsConsent.first { it != null }
    }

    @Composable
    private fun showConsentContent(activity: SplashActivity) {
        AppTheme(darkTheme = false) {
            showConsentScreen(activity)
        }
    }

    @Composable
    private fun showConsentScreen(activity: SplashActivity) {
        showConsentDialog(
            onOptOut = {
                activity.consentRepository.setAnalyticsConsent(false)
            },
            onOptIn = {
                activity.consentRepository.setAnalyticsConsent(true)
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate for the system splash to attach.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setThemeSystemBars()
        IntegrityChecker.verify()
        collectUiEffects()
    }
}
