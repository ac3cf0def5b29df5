package com.sollavia.sdk.feature.parser

import com.sollavia.sdk.core.responses.HandleMessageDelegate
import com.sollavia.sdk.domain.assets.base.MainKey
import com.telmerex.mobile.sdk.api.types.AddressingMode
import com.telmerex.mobile.sdk.api.types.RfInterface
import com.telmerex.mobile.sdk.api.types.RfInterfaceState
import sdk.contract.NeonFile

/**
 * Turns raw peripheral bytes into HandleMessageType callbacks and gives display names for TELMEREX
 * SDK enums.
 */
interface TelmerexParser {
    fun handleMessage(byteArray: ByteArray?, ri: RfInterface?, parserDelegate: HandleMessageDelegate)
    fun getAddressingModeName(mode: AddressingMode): String
    fun getRfInterfaceStateName(state: RfInterfaceState): String
    /**
     * Returns the files matching `types`, sorted by key id; a null list gives an empty list.
     */
    fun createListAssets(list: List<NeonFile>?, types: List<Any?>): List<MainKey>
}
