// Stand-in for the justinmobile SDK's BLE callbacks: the caller's key
// retriever and result callbacks, as BleUnlockProcess and the claysdk use them.
package com.oblevex.justinmobile.sdk.ble

import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.model.JustinResult

interface IJustinBleDigitalKeyRetriever {
    fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey?
}

interface IJustinBleResultBaseCallbacks {
    fun onFailure(ex: JustinException)
}

interface IJustinBleResultCallbacks : IJustinBleResultBaseCallbacks {
    fun onSuccess(justinResult: JustinResult)
}

interface IJustinBleResultAndDiscoverCallbacks : IJustinBleResultCallbacks {
    fun onDeviceFound()
}
