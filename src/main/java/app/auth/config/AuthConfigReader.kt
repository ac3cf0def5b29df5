/*
 * Builds an ApplicationConfig from the JSON in the raw config resource, picking client ID and
 * issuer keys by account type. loadConfig must run first, because it parses the file into
 * mConfigJson, which every getter reads.
 */
package app.auth.config

import com.elnorel.elnorel.utils.custom_environment.CustomEnvironmentManager
import android.content.Context
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import config.ApplicationConfig
import okio.Buffer
import okio.buffer
import okio.source
import org.json.JSONObject
import java.nio.charset.Charset

class AuthConfigReader {

    /**
     * Set only by loadConfig; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mConfigJson: JSONObject

    /**
     * getString throws JSONException when the key is absent, so one missing key fails the whole
     * load.
     */
    private fun getConfigString(key: String): String {
        return mConfigJson.getString(key)
    }

    /**
     * PROD and any type not listed fall back to the prod_client_id key.
     */
    private fun getClientId(type: AccountType): String {
        return when(type) {
            AccountType.SANDBOX -> getConfigString("sandbox_client_id")
            AccountType.TEST -> getConfigString("staging_client_id")
            AccountType.CUSTOM -> getConfigString("custom_client_id")
            else -> getConfigString("prod_client_id")
        }
    }

    private fun getIssuer(type: AccountType, context: Context): String {
        return when(type) {
            AccountType.SANDBOX -> getConfigString("sandbox_issuer")
            AccountType.TEST -> getConfigString("staging_issuer")
            // CUSTOM takes its issuer from the selected review app rather than from the JSON, and
            // gives an empty string when none is selected.
            AccountType.CUSTOM -> {
                val account = CustomEnvironmentManager.getSelectedReviewApp(context)
                account?.authorizeUrl ?: ""
            }
            else -> getConfigString("prod_issuer")
        }
    }

    fun loadConfig(context: Context, type: AccountType = AccountType.PROD): ApplicationConfig {
        val inputStream = context.resources.openRawResource(R.raw.config)
        val buffer = inputStream.source().buffer()
        val content = Buffer()
        buffer.use { it.readAll(content) }
        val string = content.readString(Charset.forName("UTF-8"))
        mConfigJson = JSONObject(string)
        val clientId = getClientId(type)
        return ApplicationConfig(
            issuer = getIssuer(type, context),
            clientID = clientId,
            redirectUri = getConfigString("redirectUri"),
            customLogoutEndpoint = getConfigString("customLogoutEndpoint"),
            postLogoutRedirectUri = getConfigString("postLogoutRedirectUri"),
            scope = getConfigString("scope")
        )
    }
}
