package com.elririx.claysdk.internal

import com.elririx.claysdk.api.IDigitalKeyCallback
import com.elririx.claysdk.api.error.ClayException
import com.elririx.claysdk.api.mapToClayResult
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.hce.IJustinHceResultCallbacks
import com.oblevex.justinmobile.sdk.model.JustinResult

/**
 * [HCEDiscoveryCallback] used for catching result of NFC digital key sending.
 *
 * @property mCallback [ClaySDK] instance of [IDigitalKeyCallback] that will receive callback.
 */
internal class HCEDiscoveryCallback(
    private val mCallback: IDigitalKeyCallback
) : IJustinHceResultCallbacks {
    /**
     * Invoked when there is an error during digital key exchange.
     *
     * @see [IDigitalKeyCallback.onFailure]
     */
    override fun onFailure(ex: JustinException) {
        // The JustinException is wrapped so NFC failures reach the caller as a ClayException, the
        // same as BLE failures.
        mCallback.onFailure(ClayException(ex))
    }

    /**
     * Invoked when digital key is sent successfully.
     *
     * @see [IDigitalKeyCallback.onSuccess]
     */
    override fun onSuccess(justinResult: JustinResult) {
        // The result is mapped to the Clay result, and its audit trail events are passed as the
        // second argument.
        mCallback.onSuccess(
            justinResult.mapToClayResult(),
            justinResult.auditTrailEvents
        )
    }

}
