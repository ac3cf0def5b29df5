// Stand-in for the justinmobile SDK's HCE callbacks: the caller's key
// retriever and result callbacks, as JustinHce, JustinHceAdvanced and the claysdk use them.
package com.oblevex.justinmobile.sdk.hce

import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.model.JustinResult

interface IJustinHceDigitalKeyRetriever {
    fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey
}

interface IJustinHceResultBaseCallbacks {
    fun onFailure(ex: JustinException)

    fun onSuccess(justinResult: JustinResult)
}

interface IJustinHceResultCallbacks : IJustinHceResultBaseCallbacks

interface IJustinHceResultWithDigitalKeyUpdatedCallbacks : IJustinHceResultBaseCallbacks {
    fun onDigitalKeyUpdated(newDigitalKey: DigitalKey, digitalKeyRetrieveParams: DigitalKeyRetrieveParams)
}
