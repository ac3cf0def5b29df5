/*
 * Checks that migrateLegacyPreferences copies entries from the dk_sdk_4 preference file into the
 * file PreferenceServiceImpl wraps, and empties the old file. The copied entries include a string
 * set and a long, which is read back through getEvoloSmartProjectId.
 */
package com.sollavia.sdk.core.cache

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The SDK start moves the settings of the older SDK's preference file into its own. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreferenceServiceImplTest {

    @Test
    fun legacySettingsMoveOverWithTheirStringSets() {
        val context = RuntimeEnvironment.getApplication()
        val legacy = context.getSharedPreferences("dk_sdk_4", Context.MODE_PRIVATE)
        // apply writes to disk later, but the in-memory values are visible at once, so the
        // migration sees them.
        legacy.edit().putStringSet("readers", setOf("front", "garage")).putLong("EVOLO_SMART_PROJECT_ID", 7L).apply()
        val current = context.getSharedPreferences("sdk", Context.MODE_PRIVATE)
        // The service is given the sdk file, and that same file is read back below.
        val preferences = PreferenceServiceImpl(current)

        preferences.migrateLegacyPreferences(context)

        assertEquals(setOf("front", "garage"), current.getStringSet("readers", null))
        assertEquals(7L, preferences.getEvoloSmartProjectId())
        // The legacy file has no entries left after the move.
        assertTrue(legacy.all.isEmpty())
    }
}
