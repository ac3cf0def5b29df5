/*
 * Exposes one static factory that builds the internal SDK and returns it as IClaySDK. It first
 * creates a keystore wrapper, then a Virgil crypto instance using SECP256R1 keys, then shared
 * preferences backed by that keystore. Creating the public class itself always throws, so callers
 * can reach the SDK only through init.
 */
package com.elririx.claysdk.api

import android.content.Context
import com.elririx.claysdk.internal.ClaySDKLog
import com.elririx.claysdk.internal.keystore.ClayKeystoreWrapper
import com.elririx.claysdk.internal.shared_preferences.SDKSharedPreferences
import com.bridabex.sdk.crypto.KeyPairType
import com.bridabex.sdk.crypto.VirgilCrypto
import com.elririx.claysdk.internal.ClaySDK as ClaySDKInternal

/**
 * This class represents the CLAY SDK.
 *
 */
class ClaySDK private constructor() {

    companion object {

        private val TAG = ClaySDK::class.java.simpleName

        /**
         * Initialize SDK.
         *
         * @param context: application Context.
         * @param apiKey: api key of the SDK.
         * @param installationUID: an unique id for each installation.
         */
        @JvmStatic
        fun init(context: Context, apiKey: String, installationUID: String): IClaySDK? {
            // If building any dependency or the internal SDK throws, the exception is logged and
            // null is returned, so callers must check for null.
            return try {
                val keystoreWrapper = ClayKeystoreWrapper()
                val virgilCrypto = VirgilCrypto(KeyPairType.SECP256R1, true)
                // The preferences take the keystore wrapper made just above, so the wrapper must
                // be created first.
                val sharedPreferences = SDKSharedPreferences(context, keystoreWrapper)
                ClaySDKInternal(
                    context,
                    virgilCrypto,
                    sharedPreferences,
                    apiKey,
                    installationUID
                )
            } catch (ex: Exception) {
                ClaySDKLog.logError(TAG, ex)
                return null
            }
        }

    }

    init {
        throw IllegalStateException("Call ClaySDK init to instantiate")
    }
}
