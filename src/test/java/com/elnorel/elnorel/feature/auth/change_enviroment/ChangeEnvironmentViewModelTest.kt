/*
 * Builds ChangeEnvironmentViewModel on real SharedPreferences from the Robolectric application,
 * real EnvironmentProvider and CustomEnvironmentProvider, and a repository that lists one review
 * app only for "dev" with "secret". Any other credentials make the repository throw
 * IOException("Wrong credentials"). The init block subscribes to the model's events before any
 * test acts, and every onEvent is followed by a drain of the main looper. The tests check what
 * lands in the two preference files, the providers, the model's state and the collected effects.
 */
package com.elnorel.elnorel.feature.auth.change_enviroment

import account.terms.ReviewAppsRepository
import android.app.Application
import android.content.Context
import android.os.Looper
import app.camera.EnvironmentProvider
import app.review.ReviewApp
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import custom.CustomEnvironmentProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException

/** The environment picker of the sign-in screen: the chosen environment, and review apps for CUSTOM. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangeEnvironmentViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val defaultPrefs = context.getSharedPreferences("default", Context.MODE_PRIVATE)
    private val reviewAppPrefs = context.getSharedPreferences("review_apps", Context.MODE_PRIVATE)
    private val environment = EnvironmentProvider(SharedPreferencesUtil(context))
    private val customEnvironment = CustomEnvironmentProvider(context)
    private val reviewApp = ReviewApp(7, "pr-7", "https://accounts.pr-7.example", "https://api.pr-7.example", "", "", "")
    private val repository = object : ReviewAppsRepository {
        // The credentials are compared exactly, so the list comes back only if the model passes
        // "dev" without surrounding spaces.
        override suspend fun getReviewApps(username: String, password: String): List<ReviewApp> =
            if (username == "dev" && password == "secret") listOf(reviewApp) else throw IOException("Wrong credentials")
    }
    private val model = ChangeEnvironmentViewModel(repository, defaultPrefs, reviewAppPrefs, customEnvironment, environment)
    private val effects = mutableListOf<ChangeEnvironmentEffect>()

    init {
        // The collector runs on Dispatchers.Main, which Robolectric runs on its main looper.
        // Draining right after launch makes it subscribe before the first event, so effects sent
        // by a test are not emitted with no collector.
        CoroutineScope(Dispatchers.Main).launch { model.events.collect { effects.add(it) } }
        idle()
    }

    @Test
    fun choosingAnEnvironmentSavesItForTheSignIn() {
        model.onEvent(ChangeEnvironmentEvent.OnEnvironmentChanged(AccountType.SANDBOX))
        idle()

        // The choice is stored under "pref_environment" in the "default" file as the enum's name;
        // the EnvironmentProvider must then report the same value.
        assertEquals("SANDBOX", defaultPrefs.getString("pref_environment", null))
        assertEquals(AccountType.SANDBOX, environment.getEnvironment())
        assertEquals(ChangeEnvironmentEffect.SaveEnvironment(AccountType.SANDBOX), effects.last())
    }

    @Test
    fun reviewCredentialsListTheReviewAppsAndPickingOneSwitchesToCustom() {
        // The padded " dev " still gets the app list while the stored username stays " dev ", so
        // the model trims the name for the request but saves it as typed.
        model.onEvent(ChangeEnvironmentEvent.OnReviewUserNameChanged(" dev "))
        model.onEvent(ChangeEnvironmentEvent.OnReviewPasswordChanged("secret"))
        model.onEvent(ChangeEnvironmentEvent.OnSubmitReview)
        idle()
        assertEquals(listOf(reviewApp), model.state.value.reviewApps)
        assertEquals(" dev ", reviewAppPrefs.getString("review_app_username", null))

        model.onEvent(ChangeEnvironmentEvent.SelectReviewApp(reviewApp))
        idle()
        assertEquals(reviewApp, model.state.value.selectedApp)
        assertEquals(reviewApp, customEnvironment.customEnvironmentReviewApp)
        assertEquals(AccountType.CUSTOM, environment.getEnvironment())
    }

    @Test
    fun wrongCredentialsShowTheErrorAndKeepTheStoredReviewApp() {
        // This is set after the model is built; the test expects the failed submit to leave this
        // app selected and the environment CUSTOM.
        customEnvironment.customEnvironmentReviewApp = reviewApp
        model.onEvent(ChangeEnvironmentEvent.OnReviewUserNameChanged("dev"))
        // No password is sent, so the repository sees "dev" with the model's initial password and
        // throws; the exception's message must surface as the toast text.
        model.onEvent(ChangeEnvironmentEvent.OnSubmitReview)
        idle()

        assertTrue(effects.contains(ChangeEnvironmentEffect.ShowToast("Wrong credentials")))
        assertEquals(reviewApp, model.state.value.selectedApp)
        assertEquals(AccountType.CUSTOM, environment.getEnvironment())
    }

    /**
     * Runs every task queued on the main looper, where both the model's coroutines and the effect
     * collector run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
