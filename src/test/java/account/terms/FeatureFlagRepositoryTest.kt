/*
 * Checks that a stored override decides a boolean flag over its default, and that removing the
 * override brings back the default and deletes its stored entry.
 */
package account.terms

import android.app.Application
import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import featureflag2.FeatureFlagKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureFlagRepositoryTest {

    private val key = FeatureFlagKey.BooleanKey("door_widget", false)
    /**
     * The repository is handed this preferences file for its overrides; after removal no entry may
     * remain under the flag's key.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("flag_overrides", Context.MODE_PRIVATE)
    private val repository = FeatureFlagRepository(FirebaseRemoteConfig.getInstance(), prefs, listOf(key))

    @Test
    fun aDeveloperOverrideWinsOverTheDefaultUntilRemoved() {
        assertFalse(repository.isEnabled(key))

        // An override of 1 turns the flag on, and the flags state marks the entry as overridden.
        repository.setOverride(key, 1)
        assertTrue(repository.isEnabled(key))
        assertEquals(true, repository.flags.value["door_widget"]?.hasOverride)

        repository.removeOverride(key)
        // With the override gone, the flag falls back to its default of false.
        assertFalse(repository.isEnabled(key))
        assertFalse(prefs.contains("door_widget"))
    }
}
