package com.oblevex.justinmobile.sdk.hce

import android.app.Activity
import android.content.Context
import com.oblevex.justinmobile.sdk.exceptions.JustinException

/**
 * Class to manage the SDK with the HostCardEmulation mode
 *
 * @param digitalKeyRetriever Implementation for obtaining a Digital Key
 * @param mResultCallback Implementation for receiving the data that comes from the device
 */
class JustinHce public constructor(
    digitalKeyRetriever: IJustinHceDigitalKeyRetriever,
    mResultCallback: IJustinHceResultBaseCallbacks) : JustinHceBase() {

    companion object {
        /**
         * Initialization method for the SDK
         * @param context Activity or Application Context
         * @param digitalKeyRetriever Implementation for getting a [DigitalKey]
         * @param resultCallback Implementation for receiving the data that comes from the device
         * @param isUnlockRequired if true, SDK will ask for a digital key when required
         */
        @JvmStatic
        @Throws(JustinException::class)
        fun initialize(
            context: Context,
            digitalKeyRetriever: IJustinHceDigitalKeyRetriever,
            resultCallback: IJustinHceResultCallbacks,
            isUnlockRequired: Boolean
        ) {
            // The permission check runs first. If it throws, createOrUpdateInstance is never
            // reached and the existing instance is left unchanged.
            JustinHceBase.checkHCEPermissions(context)
            // Callers of initialize must pass the narrower IJustinHceResultCallbacks, while the
            // constructor accepts any IJustinHceResultBaseCallbacks.
            JustinHceBase.createOrUpdateInstance(digitalKeyRetriever, resultCallback, isUnlockRequired)
        }

        /**
         * Enables disabled Nfc response of Justin SDK.
         */
        @JvmStatic
        fun enable() {
            JustinHceBase.enable()
        }

        /**
         * Disables Nfc response of Justin SDK
         */
        @JvmStatic
        fun disable() {
            JustinHceBase.disable()
        }

        /**
         * Whether there is a need for unlocking prior to interaction with cylinder.
         */
        @JvmStatic
        var isUnlockRequired: Boolean
            get() = JustinHceBase.isUnlockRequired
            set(value) {
                JustinHceBase.isUnlockRequired = value
            }

        /**
         * Sets the preferred HCE service for the given activity.
         * @param activity The activity to set the preferred service for.
         * @param cls The service class to set as preferred.
         */
        @JvmStatic
        fun setPreferredService(
            activity: Activity,
            cls: Class<out JustinHceService> = JustinHceService::class.java
        ) {
            JustinHceBase.setPreferredService(activity, cls)
        }
    }

    init {
        setUserApi(digitalKeyRetriever, mResultCallback)
        // False is the only difference from the JustinHceAdvanced init, which passes true.
        JustinHceBase.isDigitalKeyInRWMode = false
    }
}
