/*
 * Eleven connection states implementing MachineState; getName returns the same string for every
 * constant, so compare constants, not names.
 */
package com.oblevex.justinmobile.obscured

enum class ConnectionState2 : MachineState {
    IDLE,
    CONNECTING,
    CONNECTED_WITH_SERVICES,
    WRITE_APP_PROTOCOL,
    READ_PROTOCOL_INFO,
    HANDLE_PROTOCOL_VERSION,
    WRITE_IDD_AND_AT,
    READ_RANDOM_NONCE,
    ENABLE_INDICATION,
    WRITE_SIGNED_RANDOM,
    PROCESS_OK;

    override fun getName(): String {
        return ""
    }
}
