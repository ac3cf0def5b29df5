/*
 * Checks that the sign-in settings for an account type are read from the app's raw config; the
 * expected values are those of the SANDBOX entry.
 */
package app.auth.config

import org.robolectric.RuntimeEnvironment
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthConfigReaderTest {

    @Test
    fun readsTheSignInSettingsOfTheAccountTypeFromTheRawConfig() {
        val context = RuntimeEnvironment.getApplication()
        // loadConfig needs a Context to reach the resources, and Robolectric's application
        // supplies one.
        val config = AuthConfigReader().loadConfig(context, AccountType.SANDBOX)
        assertEquals("elnorel-android", config.clientID)
        assertEquals("http://localhost:8080/oauth", config.issuer)
        assertEquals("com.elnorel.elnorel:/oauth2redirect", config.redirectUri)
        // All scopes come as one space-separated string, as OAuth writes them.
        assertEquals("openid profile offline_access", config.scope)
    }
}
