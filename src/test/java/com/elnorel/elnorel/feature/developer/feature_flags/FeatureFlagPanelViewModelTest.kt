/*
 * Tests the feature flag panel view model against a real FeatureFlagRepository built from Firebase
 * Remote Config, a SharedPreferences file for overrides and two boolean keys. Events go through
 * handleUiEvent, and the main looper is run so the model's state reflects them before it is read.
 * One test filters rows by a search query while allRows keeps every key; the other sets an
 * override and reads it back from its row.
 */
package com.elnorel.elnorel.feature.developer.feature_flags

import account.terms.FeatureFlagRepository
import android.app.Application
import android.content.Context
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import featureflag2.FeatureFlagKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The developer feature flag panel: its rows follow the repository's flags and the search query. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureFlagPanelViewModelTest {

    private val darkMode = FeatureFlagKey.BooleanKey("dark_mode", false)
    private val newCallUi = FeatureFlagKey.BooleanKey("new_call_ui", true)
    private val overrides = RuntimeEnvironment.getApplication()
        .getSharedPreferences("feature_flag_overrides", Context.MODE_PRIVATE)
    private val repository =
        FeatureFlagRepository(FirebaseRemoteConfig.getInstance(), overrides, listOf(darkMode, newCallUi))
    private val model = FeatureFlagPanelViewModel(repository)

    @Test
    fun theSearchKeepsTheRowsWhoseKeyMatchesIgnoringCaseAndSpaces() {
        // Runs the tasks queued while the model was created before the query is set.
        idle()
        // The query has spaces and upper case, yet it matches "dark_mode" and drops "new_call_ui",
        // so it is trimmed and compared without case.
        model.handleUiEvent(FeatureFlagEvent.SetSearchQuery(" DARK "))
        idle()

        assertEquals(listOf("dark_mode"), model.state.value.rows.map { it.key.key })
        // Only rows is filtered: allRows still holds both keys.
        assertEquals(2, model.state.value.allRows.size)
    }

    @Test
    fun anOverrideReachesItsRowThroughTheRepository() {
        // The raw value 1 goes through the repository and comes back unchanged as the row's
        // effectiveRaw.
        model.handleUiEvent(FeatureFlagEvent.SetOverride(darkMode, 1))
        idle()

        val row = model.state.value.rows.first { it.key.key == "dark_mode" } as FeatureFlagRow.BooleanRow
        assertTrue(row.isOverridden)
        assertEquals(1, row.effectiveRaw)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
