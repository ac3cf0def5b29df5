package com.elririx.claysdk.internal

import com.elririx.claysdk.api.IDigitalKeyCallback
import com.elririx.claysdk.api.error.ClayException
import com.elririx.claysdk.api.mapToClayResult
import com.oblevex.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.JustinResult

/**
 * [BLEDiscoveryCallback] used for catching discovery of devices and result of BLE digital key sending.
 *
 * @property mCallback [ClaySDK] instance of [IDigitalKeyCallback] that will receive callback.
 */
internal class BLEDiscoveryCallback(
    private val mCallback: IDigitalKeyCallback
) : IJustinBleResultAndDiscoverCallbacks {
    /**
     * Invoked when device is discovered.
     *
     * @see [IDigitalKeyCallback.onLockFound]
     */
    override fun onDeviceFound() {
        // Lock discovery is forwarded with no data; the caller only learns that a device was
        // found.
        mCallback.onLockFound()
    }

    /**
     * Invoked when there is an error during digital key exchange.
     *
     * @see [IDigitalKeyCallback.onFailure]
     */
    override fun onFailure(ex: JustinException) {
        // The JustinException is wrapped so the caller always receives a ClayException, never a
        // Justin type.
        val e = ClayException(ex)
        mCallback.onFailure(e)
    }

    /**
     * Invoked when digital key is sent successfully.
     *
     * @see [IDigitalKeyCallback.onSuccess]
     */
    override fun onSuccess(justinResult: JustinResult) {
        // The Justin result is mapped to the Clay result, and its audit trail events are handed
        // over as the second argument.
        mCallback.onSuccess(
            justinResult.mapToClayResult(),
            justinResult.auditTrailEvents
        )
    }
}
