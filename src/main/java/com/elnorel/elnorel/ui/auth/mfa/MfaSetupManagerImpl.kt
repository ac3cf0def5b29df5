/*
 * Builds browser intents that open the MFA setup page or the MFA change-method page in a Custom
 * Tab, sending the stored OAuth access token as a bearer authorization header. Each public method
 * picks the page URI for the account type read from preferences. It then suspends while a Custom
 * Tabs service is bound and a session is created. Finally it wraps that session in a
 * CustomTabsIntent and returns the underlying Intent. The activeConnection field is shared across
 * calls: each new bind first unbinds the previous connection, and a disconnect clears the field
 * only while it still points at that connection.
 */
package com.elnorel.elnorel.ui.auth.mfa

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Browser
import android.util.Log
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.os.bundleOf
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.ui.auth.core.AuthDomainManager
import continuations.resumeWithError
import continuations.resumeWithValue
import kotlinx.coroutines.suspendCancellableCoroutine
import oauth.ResponseHandler
import prefs.SharedPreferencesProvider

class MfaSetupManagerImpl(
    val context: Context
) : MfaIntentProvider {
    private val preferences = SharedPreferencesProvider.getPreferences(context)
    private val tabsCallback = MfaSetupCallback()
    private var activeConnection: CustomTabsServiceConnection? = null

    override suspend fun createMfaChangeIntent(): Intent =
        createMfaIntentFor(AuthDomainManager.getMfaChangeMethodUri(getAccountType()))

    override suspend fun createMfaIntent(): Intent =
        createMfaIntentFor(AuthDomainManager.getMfaUri(getAccountType()))

    /**
     * Returns the plain Intent rather than the CustomTabsIntent, so the caller launches it; the
     * headers and data URI are put on that Intent after build().
     */
    private suspend fun createMfaIntentFor(uri: Uri): Intent {
        val session = connectCustomTabsSession(uri)

        val intent = CustomTabsIntent.Builder(session)
            .build()

        // When ResponseHandler holds no OAuth result, the header value becomes the literal text
        // "Bearer null".
        intent.intent.putExtra(
            Browser.EXTRA_HEADERS,
            bundleOf("authorization" to "Bearer ${ResponseHandler.getOAuthResult()?.access_token}")
        )
        intent.intent.data = uri
        return intent.intent
    }

    private fun getAccountType(): AccountType {
        val value = preferences.getString(
            "pref_environment",
            AccountType.PROD.toString()
        )
        // The default is PROD's string form, so a missing preference parses as PROD.
        return AccountType.parseType(value!!)
    }

    private suspend fun connectCustomTabsSession(
        uri: Uri
    ): CustomTabsSession = suspendCancellableCoroutine { continuation ->
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(
                name: ComponentName,
                client: CustomTabsClient
            ) {
                // The session reports to MfaSetupCallback, which only logs relationship validation
                // results.
                val session = client.newSession(tabsCallback)

                // Warm-up is requested before the null check, so it happens whether or not a
                // session was created.
                client.warmup(0L)

                if (session != null) {
                    // Validation runs asynchronously; its result only reaches the callback's log
                    // and does not hold back resuming the coroutine.
                    session.validateRelationship(
                        CustomTabsService.RELATION_USE_AS_ORIGIN,
                        uri,
                        null
                    )

                    continuation.resumeWithValue(session)
                } else {
                    continuation.resumeWithError(MfaSetupException("Session is null!"))
                }
            }

            // Clears the shared field only if this connection is still the current one, so a newer
            // bind is not forgotten; the connection is then unbound either way.
            override fun onServiceDisconnected(componentName: ComponentName) {
                Log.d(Companion.TAG, "onServiceDisconnected()")
                if (activeConnection === this) activeConnection = null
                context.unbindService(this)
            }
        }

        // With ignoreDefault set to false, the user's default browser is tried first if it
        // supports Custom Tabs, then the listed packages.
        val packageName = CustomTabsClient.getPackageName(
            context,
            browserPackages,
            false
        )
        if (packageName == null) {
            continuation.resumeWithError(MfaSetupException("No browser installed!"))
        } else {
            // An earlier connection is unbound before the new bind, so at most one connection is
            // tracked at a time.
            activeConnection?.let { context.unbindService(it) }
            activeConnection = null
            // The field is set only when binding starts successfully; the coroutine itself resumes
            // later from onCustomTabsServiceConnected.
            if (CustomTabsClient.bindCustomTabsService(context, packageName, connection)) {
                activeConnection = connection
            }
        }
    }

    private class MfaSetupCallback : CustomTabsCallback() {
        override fun onRelationshipValidationResult(
            relation: Int,
            requestedOrigin: Uri,
            result: Boolean,
            extras: Bundle?
        ) {
            Log.d(
                Companion.TAG,
                "onRelationshipValidationResult: relation=$relation, requestedOrigin=$requestedOrigin, result=$result, extras=$extras"
            )
        }
    }

    companion object {
        private const val TAG = "MfaSetupManager"
        private val browserPackages = listOf(
            "com.google.android.apps.chrome",
            "com.chrome.canary",
            "com.chrome.dev",
            "com.chrome.beta",
            "com.android.chrome"
        )
    }
}
