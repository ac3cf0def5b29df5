/*
 * Checks the DataStoreManager singleton on Robolectric. After initialize with the test
 * application, a saved string comes back as the first value of its read flow. After
 * clearPreferences, the same key reads as null.
 */
package com.elnorel.elnorel.utils

import android.app.Application
import androidx.datastore.preferences.core.stringPreferencesKey
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric creates the plain platform Application, not any application class the manifest
 * names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataStoreManagerTest {

    @Test
    fun storesReadsAndClearsAPreference() = runBlocking {
        DataStoreManager.initialize(RuntimeEnvironment.getApplication())
        val key = stringPreferencesKey("unit")
        DataStoreManager.savePreference(key, "B-12")
        // first() takes the flow's current value and ends collection, so runBlocking can return.
        assertEquals("B-12", DataStoreManager.readPreference(key).first())
        DataStoreManager.clearPreferences()
        assertNull(DataStoreManager.readPreference(key).first())
    }
}
