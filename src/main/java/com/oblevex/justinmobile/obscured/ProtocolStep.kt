/*
 * Eleven protocol events implementing Event2; getLabel returns the same string for every constant,
 * so tell events apart by the constant itself.
 */
package com.oblevex.justinmobile.obscured

enum class ProtocolStep : Event2 {
    unexpectedResponse,
    connectedWithServices,
    writeAppProtocol,
    readProtocolInfo,
    receivedProtocolInfo,
    enableIndication,
    writeIddAndAt,
    writeIddAndAtAck,
    writeRandomSigned,
    writeRandomSignedAck,
    disconnect;

    override fun getLabel(): String {
        return ""
    }
}
