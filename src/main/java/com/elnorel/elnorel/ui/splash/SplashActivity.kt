/*
 * Decides where the app goes after launch and shows a splash in the meantime. The system splash
 * screen is installed first, and then the activity collects a single step from SplashViewModel.
 * For INTRO, it opens the intro right away and finishes. For LOGIN or TAB, it draws an animated
 * logo, and a tap on the logo opens the chosen screen with a fade and finishes this activity.
 */
package com.elnorel.elnorel.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.legacy.intro.ui.IntroActivity
import com.elnorel.elnorel.ui.auth.signin.LoginActivity
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import com.elnorel.elnorel.ui.compose.theme.ButterflyTheme
import com.elnorel.elnorel.ui.splash.components.AnimatedButterflyLogo
import di.Injector
import javax.inject.Inject
import kotlinx.coroutines.launch

@SuppressLint("CustomSplashScreen")
class SplashActivity : ComponentActivity() {

    /**
     * This is a lateinit field that is filled only by the inject call inside the viewModels
     * lambda, so reading it anywhere else first throws.
     */
    @Inject
    lateinit var viewModelFactory: SplashViewModel.SplashViewModelFactory
    /**
     * The view model is created lazily: the first access, made from collectUiEffects in onCreate,
     * runs injection and builds it through the factory.
     */
    val viewModel: SplashViewModel by viewModels {
        // Dependencies must be injected before the factory is read
        Injector.component().inject(this)
        viewModelFactory
    }

    private fun collectUiEffects() {
        // lifecycleScope cancels this collection when the activity is destroyed; the view model
        // replays its step to each collection, so a recreated activity receives it again.
        lifecycleScope.launch {
            // The view model emits one step, so each activity instance handles a single step.
            viewModel.uiEffects.collect { step ->
                if (step == SplashScreenNextStep.INTRO) {
                    // The intro opens without the fade transition and without showing the logo.
                    startActivity(Intent(this@SplashActivity, IntroActivity::class.java))
                    finish()
                } else {
                    // LOGIN and TAB wait for a tap on the logo before navigating.
                    showContent(step)
                }
            }
        }
    }

    /**
     * The click lambda captures step; calling this again replaces the whole Compose content.
     */
    private fun showContent(step: SplashScreenNextStep) {

        setContent {
            ButterflyTheme(
                darkTheme = false
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppTheme.colors.background.primary),
                    contentAlignment = Alignment.Center
                ) {
                    AnimatedButterflyLogo(
                        onClick = {
                            var intent: Intent? = null
                            when (step) {
                                // INTRO is handled in collectUiEffects, so the else branch leaves
                                // intent null, and a tap then only finishes the activity.
                                SplashScreenNextStep.LOGIN -> {
                                    intent = Intent(this@SplashActivity, LoginActivity::class.java)
                                }
                                SplashScreenNextStep.TAB -> {
                                    intent = Intent(this@SplashActivity, TabActivity::class.java)
                                }
                                else -> {}
                            }

                            if (intent != null) {
                                startActivity(intent)
                                // This is called right after startActivity, so the fade applies to
                                // this transition.
                                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
                            }
                            finish()
                        }
                    )
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The androidx splash screen library needs installSplashScreen to be called before
        // super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // This first touches viewModel, which runs injection and starts the step decision.
        collectUiEffects()
    }
}
