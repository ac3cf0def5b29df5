// Stand-in for the justinmobile SDK's internal HCE callbacks (part of its obscured core):
// the key retriever and result callbacks that JustinHceBase hands to the stack.
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.model.JustinResult

interface KeyRetriever {
    fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey
}

interface ResultCallback {
    fun onFailure(ex: JustinException)

    fun onSuccess(justinResult: JustinResult)
}

interface DigitalKeyUpdateCallback : ResultCallback {
    fun onDigitalKeyUpdated(newDigitalKey: DigitalKey, digitalKeyRetrieveParams: DigitalKeyRetrieveParams)
}
