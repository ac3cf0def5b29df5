/*
 * Callback that receives a HandleMessageType together with an RfInterface, which implementations
 * must allow to be null.
 */
package com.sollavia.sdk.core.responses

import com.sollavia.sdk.domain.response.HandleMessageType
import com.telmerex.mobile.sdk.api.types.RfInterface

interface HandleMessageDelegate {
    fun handleMessage(messageType: HandleMessageType, rfInterface: RfInterface?)
}
