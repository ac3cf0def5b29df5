/*
 * Builds a real ConsentRepository over SharedPreferencesUtil and a CountryDataSource whose
 * CountryApi is a proxy that throws on every call, then drives ConsentViewModel. The act helper
 * drains the main looper after each onAction, so queued state updates land before the assertions.
 * One test walks through show, decline and accept and reads analyticsConsent. The other sets a
 * region and the opt-out regions, and checks that showConsentSettings follows whether the region
 * is in that set.
 */
package com.elnorel.elnorel.feature.consent

import android.app.Application
import android.os.Looper
import com.elnorel.elnorel.data.data_source.CountryDataSource
import com.elnorel.elnorel.data.repository.ConsentRepository
import com.elnorel.elnorel.data.retrofit_api.CountryApi
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentViewModelTest {

    /** No region lookup runs in these tests, so the country service is never reached. */
    private val noCountryService = Proxy.newProxyInstance(
        CountryApi::class.java.classLoader, arrayOf(CountryApi::class.java)
    ) { _, method, _ -> throw UnsupportedOperationException(method.name) } as CountryApi

    private val repository = ConsentRepository(
        SharedPreferencesUtil(RuntimeEnvironment.getApplication()), CountryDataSource(noCountryService)
    )
    private val viewModel = ConsentViewModel(repository)

    private fun act(action: ConsentDialogAction) {
        viewModel.onAction(action)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theDialogOpensAndAnAnswerIsStoredAndClosesIt() {
        act(ConsentDialogAction.ShowConsentDialog.INSTANCE)
        assertTrue(viewModel.state.value.showDialog)
        // Declining must both close the dialog and store false; accepting afterwards stores true
        // while the dialog is already closed.
        act(ConsentDialogAction.DeclineConsent.INSTANCE)
        assertFalse(viewModel.state.value.showDialog)
        assertEquals(false, repository.analyticsConsent.value)
        act(ConsentDialogAction.AcceptConsent.INSTANCE)
        assertEquals(true, repository.analyticsConsent.value)
    }

    @Test
    fun consentSettingsShowOnlyWhereOptOutIsRequired() {
        // The first drain lets any work queued at construction settle; with no region set, the
        // settings must stay hidden.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(viewModel.state.value.showConsentSettings)
        // The region is set, as the region lookup that the repository starts may end at any time.
        repository.setRegionOverride("US-NY")
        repository.setOptOutRegions(setOf("US-NY"))
        shadowOf(Looper.getMainLooper()).idle()
        // Region "US-NY" is in {"US-NY"}, so settings show; emptying the set on the next line must
        // hide them again.
        assertTrue(viewModel.state.value.showConsentSettings)
        repository.setOptOutRegions(emptySet())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(viewModel.state.value.showConsentSettings)
    }
}
