/*
 * Keeps one process-wide HCE object that wraps the user's key retriever and result callbacks in
 * the internal KeyRetriever and ResultCallback types, which the rest of the SDK reads through the
 * companion's keyRetriever and resultCallback. createOrUpdateInstance builds that object on the
 * first call and only swaps in new callbacks via setUserApi after that. The wrappers are assigned
 * only inside setUserApi, so both companion getters return null until it has run. The other
 * companion functions turn HCE backend state on or off, and make a given service the preferred one
 * while the app's activities are resumed.
 */
package com.oblevex.justinmobile.sdk.hce

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.cardemulation.CardEmulation
import com.elririx.claysdk.api.error.ClayException
import com.oblevex.justinmobile.obscured.ActivityLifecycleAdapter
import com.oblevex.justinmobile.obscured.ActivityLifecycleRegistrar
import com.oblevex.justinmobile.obscured.BackendState
import com.oblevex.justinmobile.obscured.DigitalKeyUpdateCallback
import com.oblevex.justinmobile.obscured.KeyRetriever
import com.oblevex.justinmobile.obscured.ResultCallback
import com.oblevex.justinmobile.obscured.TagCodec
import com.oblevex.justinmobile.obscured.ConnectionType2
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.model.JustinResult
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

/**
 * @suppress
 */
abstract class JustinHceBase {
    private var mKeyRetriever: IJustinHceDigitalKeyRetriever? = null
    private var mResultCallback: IJustinHceResultBaseCallbacks? = null

    /**
     * Assigned only by setUserApi, and the companion getters hand out these fields rather than the
     * wrapper objects directly.
     */
    private var mInternalKeyRetriever: KeyRetriever? = null
    private var mInternalResultCallback: ResultCallback? = null

    /**
     * Reachable only through mInternalKeyRetriever, which setUserApi assigns right after
     * mKeyRetriever, so the non-null assertion holds once that wrapper is visible.
     */
    private val internalDigitalKeyRetriever = object : KeyRetriever {
        @Throws(ClayException::class)
        override fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey {
            return mKeyRetriever!!.retrieve(digitalKeyRetrieveParams)
        }
    }

    private val internalResultWithDigitalKeyUpdatedCallback = object : DigitalKeyUpdateCallback {
        // Events are dropped silently while no user callback is set.
        override fun onFailure(ex: JustinException) {
            mResultCallback?.onFailure(ex)
        }

        override fun onSuccess(justinResult: JustinResult) {
            mResultCallback?.onSuccess(justinResult)
        }

        override fun onDigitalKeyUpdated(
            newDigitalKey: DigitalKey,
            digitalKeyRetrieveParams: DigitalKeyRetrieveParams
        ) {
            // The type is checked on every event, so basic callbacks never receive updated keys.
            if (mResultCallback is IJustinHceResultWithDigitalKeyUpdatedCallbacks) {
                // The default tags are stripped from the key before the user sees it.
                TagCodec.removeDefaultTags(newDigitalKey)
                (mResultCallback as IJustinHceResultWithDigitalKeyUpdatedCallbacks).onDigitalKeyUpdated(
                    newDigitalKey,
                    digitalKeyRetrieveParams
                )
            }
        }
    }

    /**
     * User objects are stored before the wrappers, but nothing here synchronizes these writes with
     * readers on other threads.
     */
    internal fun setUserApi(keyRetriever: IJustinHceDigitalKeyRetriever, eventManager: IJustinHceResultBaseCallbacks) {
        mKeyRetriever = keyRetriever
        mResultCallback = eventManager

        mInternalKeyRetriever = internalDigitalKeyRetriever
        mInternalResultCallback = internalResultWithDigitalKeyUpdatedCallback
    }

    companion object {
        /**
         * Volatile so the double-checked locking in createOrUpdateInstance never exposes a
         * half-built instance to another thread.
         */
        @Volatile
        protected var instance: JustinHceBase? = null

        internal val keyRetriever: KeyRetriever? get() = instance?.mInternalKeyRetriever

        internal val resultCallback: ResultCallback? get() = instance?.mInternalResultCallback

        private val logger: ILogger = LoggerFactory.getLogger(JustinHceBase::class.java)

        /**
         * Kept so a repeat call to setPreferredService can unregister the earlier callback,
         * leaving at most one registered.
         */
        private var preferredServiceCallback: ActivityLifecycleAdapter? = null

        /**
         * Stays true until createOrUpdateInstance overwrites it on each call.
         */
        internal var isUnlockRequired: Boolean = true

        internal var isDigitalKeyInRWMode: Boolean = false

        /**
         * @throws JustinException if the device does not support HCE
         */
        @Throws(JustinException::class)
        internal fun checkHCEPermissions(context: Context) {
            // Check whether the device supports HCE by looking for the HCE feature.
            if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
                throw JustinException(503)
            }
        }

        /**
         * @suppress
         *
         * To assure that a new instance is created only once. This function creates the new instance.
         * However if an instance already exists, another one is not created,
         * but only the KeyRetriever and eventhandlers are updated
         */
        internal fun createOrUpdateInstance(
            keyRetriever: IJustinHceDigitalKeyRetriever,
            resultWithDigitalKeyUpdatedCallback: IJustinHceResultBaseCallbacks,
            isUnlockRequired: Boolean
        ) {
            // The unlocked check skips the lock once an instance exists, and the check inside the
            // lock stops two racing threads from both creating one.
            if (instance == null) {
                // if there is no instance available... we create a new instance
                synchronized(JustinHceBase::class.java) {
                    if (instance == null) {
                        // The subclass is fixed at first creation. Later calls with a different
                        // callback type only replace callbacks through setUserApi.
                        if (resultWithDigitalKeyUpdatedCallback is IJustinHceResultWithDigitalKeyUpdatedCallbacks) {
                            // Create new instance with advanced callbacks
                            instance = JustinHceAdvanced(
                                keyRetriever,
                                resultWithDigitalKeyUpdatedCallback
                            )
                        } else {
                            // Create new instance with basic callbacks
                            instance = JustinHce(
                                keyRetriever,
                                resultWithDigitalKeyUpdatedCallback
                            )
                        }
                    } else {
                        instance!!.setUserApi(keyRetriever, resultWithDigitalKeyUpdatedCallback)
                    }
                }
            } else {
                instance!!.setUserApi(keyRetriever, resultWithDigitalKeyUpdatedCallback)
            }

            // Applied on every call, whether the instance was just created or only updated.
            JustinHceBase.isUnlockRequired = isUnlockRequired
        }

        /**
         * @suppress
         */
        internal fun disable() {
            BackendState.setState(ConnectionType2.HCE, false)
        }

        /**
         * @suppress
         */
        internal fun enable() {
            BackendState.setState(ConnectionType2.HCE, true)
        }

        /**
         * @suppress
         */
        internal fun setPreferredService(
            activity: Activity,
            cls: Class<out JustinHceService>
        ) {
            val callback: ActivityLifecycleAdapter
            // Returns null on devices without NFC, and in that case no lifecycle callback is
            // registered.
            val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)
            if (nfcAdapter != null && activity.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
            ) {
                val cardEmulation: CardEmulation = CardEmulation.getInstance(nfcAdapter)
                // If the OS does not allow a foreground preference for CATEGORY_OTHER, the
                // function returns without registering anything.
                val isForegroundAllowed =
                    cardEmulation.categoryAllowsForegroundPreference(CardEmulation.CATEGORY_OTHER)

                val application = activity.application
                if (application != null && isForegroundAllowed) {
                    callback = object : ActivityLifecycleAdapter() {
                        // Fires for every resumed activity of the application, not only the
                        // activity passed in, and each one names cls as its preferred service.
                        override fun onActivityResumed(activity: Activity) {
                            try {
                                logger.debug("setPreferredService onActivityResumed")
                                cardEmulation.setPreferredService(
                                    activity,
                                    ComponentName(activity, cls)
                                )
                            } catch (t: Throwable) {
                                logger.error("setPreferredService error: ", t)
                            }
                        }

                        override fun onActivityPaused(activity: Activity) {
                            try {
                                logger.debug("unsetPreferredService onActivityPaused")
                                // Pausing clears the preference, so the default routing applies
                                // whenever no activity of the app is resumed.
                                cardEmulation.unsetPreferredService(activity)
                            } catch (t: Throwable) {
                                logger.error("unsetPreferredService error: ", t)
                            }
                        }
                    }

                    // The old callback is unregistered before the new one is registered, so
                    // repeated calls never stack duplicate set/unset handlers.
                    preferredServiceCallback?.let { ActivityLifecycleRegistrar.unregisterCallbacks(application, it) }
                    preferredServiceCallback = callback
                    ActivityLifecycleRegistrar.registerCallbacks(application, callback)
                }
            }
        }
    }
}
