/*
 * Sends a tenant's privacy-consent acceptance to the server as a map of string parts and, on
 * success, resyncs the stored user info. The map uses bracketed data[...] keys, but it is sent
 * through the non-JSON:API client built from the application context. A response that is not
 * successful becomes an IOException carrying the error body.
 */
package com.elnorel.elnorel.legacy.navigation.data

import android.content.Context
import com.elnorel.elnorel.api.ApiClientProvider
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.Utils
import logging.Logger2
import java.io.IOException
import java.util.HashMap
import okhttp3.RequestBody

class PrivacyUpdateRemoteRepositoryImpl(
    private val logger: Logger2,
    private val apiClientProvider: ApiClientProvider,
    private val context: Context
) : PrivacyUpdateRepository {

    /**
     * Log tag for both request log lines.
     */
    private val tag = "PrivacyUpdateRepository"

    override suspend fun acceptPrivacyUpdates(tenantId: String) {
        val body = HashMap<String, RequestBody>().also { body ->
            body["data[type]"] = Utils.createPartFromString("tenants")
            // tenantId is also used below as the id of the units_users entry, so both ids are the
            // same string.
            body["data[id]"] = Utils.createPartFromString(tenantId)
            body["data[attributes][privacy_consent_given]"] = Utils.createPartFromString("true")
            body["data[attributes][units_users_attributes][id]"] =
                Utils.createPartFromString(tenantId)
            body["data[attributes][units_users_attributes][privacy_consent_given]"] =
                Utils.createPartFromString("true")
        }
        // A new service instance is created from this client on every call.
        val notJsonApi = apiClientProvider.getNotJsonApi(context.applicationContext)
        val apiPrivacyUpdate = notJsonApi.create(APIPrivacyUpdate::class.java)

        logger.log(tag, "started http request")
        val response = apiPrivacyUpdate.acceptPolicy(body)

        logger.log(tag, "finished http request, code: ${response.code()}")
        // isSuccessful means a 2xx code, and only then is the user info resynced.
        if (response.isSuccessful) {
            User.syncUserInfo()
        } else {
            // With no error body, the exception message is empty.
            throw IOException(response.errorBody()?.string() ?: "")
        }
    }
}
