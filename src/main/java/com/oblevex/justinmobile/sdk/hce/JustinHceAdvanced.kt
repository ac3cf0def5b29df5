package com.oblevex.justinmobile.sdk.hce

import android.app.Activity
import android.content.Context
import com.oblevex.justinmobile.sdk.exceptions.JustinException

/**
 * Class to manage the SDK with the HostCardEmulation mode
 *
 * @param digitalKeyRetriever Implementation for obtaining a Digital Key
 * @param resultWithDigitalKeyUpdatedCallback Implementation for receiving data coming from the device
 */
class JustinHceAdvanced public constructor(
    digitalKeyRetriever: IJustinHceDigitalKeyRetriever,
    resultWithDigitalKeyUpdatedCallback: IJustinHceResultBaseCallbacks
) : JustinHceBase() {

    companion object {
        /**
         * Initialization method for the SDK
         * @param context Activity or Application Context
         * @param digitalKeyRetriever Implementation for getting a [DigitalKey]
         * @param resultWithDigitalKeyUpdatedCallback Implementation for receiving the data
         * coming from the device
         * @param isUnlockRequired if true, SDK will ask for a digital key when required
         */
        @JvmStatic
        @Throws(JustinException::class)
        fun initialize(
            context: Context,
            digitalKeyRetriever: IJustinHceDigitalKeyRetriever,
            resultWithDigitalKeyUpdatedCallback: IJustinHceResultWithDigitalKeyUpdatedCallbacks,
            isUnlockRequired: Boolean
        ) {
            // The permission check runs first. If it throws, createOrUpdateInstance is never
            // reached and the existing instance is left unchanged.
            JustinHceBase.checkHCEPermissions(context)
            // Unlike JustinHce, initialize here requires callbacks of type
            // IJustinHceResultWithDigitalKeyUpdatedCallbacks.
            JustinHceBase.createOrUpdateInstance(digitalKeyRetriever, resultWithDigitalKeyUpdatedCallback, isUnlockRequired)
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
        setUserApi(digitalKeyRetriever, resultWithDigitalKeyUpdatedCallback)
        // True is the only difference from the JustinHce init, which passes false.
        JustinHceBase.isDigitalKeyInRWMode = true
    }
}
