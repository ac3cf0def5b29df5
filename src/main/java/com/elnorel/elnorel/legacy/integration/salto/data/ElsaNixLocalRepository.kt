/*
 * Persists the mobile key, OAuth tokens and registered-device record in shared preferences, keyed
 * by a prefix fixed at construction. Tokens and the device record go through a lazily built Moshi
 * instance as JSON strings. The mobile key is stored as a raw string. Each getter returns null
 * both when nothing is stored and when the stored value is empty.
 */
package com.elnorel.elnorel.legacy.integration.salto.data

import android.text.TextUtils
import com.elnorel.elnorel.model.dto.OAuthResult
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.network.rest.FieldNameJsonAdapterFactory
import com.squareup.moshi.Moshi
import prefs.PrefUtilUserRegardless
import java.io.IOException

/**
 * The prefix joins the environment name and the user id, for example PROD plus user 42 gives
 * PROD42, and no signed-in user gives PROD-1. It is computed once, so an instance created before
 * sign-in keeps the -1 prefix.
 */
internal class ElsaNixLocalRepository(environmentConstants: ElsaNixConstants) {

    // Stored values are scoped per environment and per signed-in user
    private val keyPrefix =
        environmentConstants.environment.name + (User.getUser()?.id ?: NO_USER_ID)

    private val storage = PrefUtilUserRegardless.getInstance()

    /**
     * Moshi is built only on the first token or device call, and the mobile key methods never use
     * it.
     */
    private val moshi by lazy { Moshi.Builder().addLast(FieldNameJsonAdapterFactory).build() }

    fun getMobileKey(): String? {
        val serializedJson =
            storage.getString(keyPrefix + MOBILE_KEY_KEY, "")
        // TextUtils.isEmpty is true for both null and an empty string, which is why the non-null
        // return below never yields an empty key.
        return if (TextUtils.isEmpty(serializedJson)) {
            null
        } else {
            serializedJson
        }
    }

    fun saveMobileKey(mobileKey: String) {
        storage.putString(
            keyPrefix + MOBILE_KEY_KEY,
            mobileKey
        )
    }

    fun getAccessToken(): OAuthResult? {
        val serializedJson =
            storage.getString(keyPrefix + ACCESS_TOKEN_KEY, "")
        // Because this check rejects null, the !! below cannot throw.
        if (TextUtils.isEmpty(serializedJson)) {
            return null
        }
        // Malformed JSON is logged and reported as null, and the stored value is left in place, so
        // the next read fails the same way until something overwrites it.
        return try {
            moshi.adapter<OAuthResult>(OAuthResult::class.java).fromJson(serializedJson!!)

        } catch (e: IOException) {
            Logger2.d("Integration/ElsaNix/LocalRep", "Cannot parse token: ", e)
            null
        }
    }

    /**
     * Overwrites any earlier token for this prefix.
     */
    fun saveAccessToken(tokens: OAuthResult) {
        val serializedJson = moshi.adapter<OAuthResult>(OAuthResult::class.java).toJson(tokens)
        storage.putString(keyPrefix + ACCESS_TOKEN_KEY, serializedJson)
    }


    fun getRegisteredDevice(): ElsaNixRegisterDeviceResponse? {
        val adapter =
            moshi.adapter<ElsaNixRegisterDeviceResponse>(ElsaNixRegisterDeviceResponse::class.java)
        val serializedJson =
            storage.getString(keyPrefix + REGISTERED_DEVICE_KEY, "")
        if (TextUtils.isEmpty(serializedJson)) {
            return null
        }
        // This parses the same way as getAccessToken, except that a parse failure is not logged.
        return try {
            adapter.fromJson(serializedJson!!)
        } catch (ignored: IOException) {
            null
        }
    }

    fun saveRegisteredDevice(device: ElsaNixRegisterDeviceResponse) {
        val adapter =
            moshi.adapter<ElsaNixRegisterDeviceResponse>(ElsaNixRegisterDeviceResponse::class.java)
        val serializedJson = adapter.toJson(device)
        storage.putString(
            keyPrefix + REGISTERED_DEVICE_KEY,
            serializedJson
        )
    }

    /**
     * This removes only the token, so the mobile key and the device record remain under the same
     * prefix.
     */
    fun clearAccessToken() {
        storage.remove(keyPrefix + ACCESS_TOKEN_KEY)
    }

    private companion object {
        private const val ACCESS_TOKEN_KEY = "integration_salto_ks_access_token"
        private const val MOBILE_KEY_KEY = "integration_salto_ks_mobile_key"
        private const val REGISTERED_DEVICE_KEY = "integration_salto_ks_registered_device"
        private const val NO_USER_ID = "-1"
    }
}
