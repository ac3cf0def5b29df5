/*
 * Parses a hex string of advertised BLE parameters. The first two characters are the protocol id,
 * the next four are the version with its two bytes in reverse order, and any remainder is handed
 * to InstallationParams.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.obscured.HexCodec as HexUtils

/**
 * Information from version advertising parameters.
 * 1 byte: protocol => String
 * 2 bytes: version => String
 * Installation key parameters:
 *      InstallationId    -> bytes[8]/String
 *      UnitId            -> bytes[4]/String
 *
 */
class BleVersionInfo(data: String, bleVersion: BleVersion) {
    private val payload: String
    private var version = ""
    private val protocolId: String
    private var keyParams: InstallationParams? = null

    /**
     * With VERSION_BLE_1 the length must be exactly 6, so the remainder is always empty and
     * keyParams stays null. Only VERSION_BLE_2 strings longer than 6 reach InstallationParams.
     */
    init {
        payload = data
        if (bleVersion == BleVersion.VERSION_BLE_1 && data.length != 6) {
            throw IllegalArgumentException(
                "Invalid BLE parameters size, expected 6 bytes and got " + data.length
            )
        } else if (bleVersion == BleVersion.VERSION_BLE_2 && data.length < 6) {
            throw IllegalArgumentException(
                "Invalid BLE parameters size, expected 6 or more bytes and got " + data.length
            )
        }
        protocolId = data.substring(0, 2)
        val versionHex = data.substring(2, 6)
        val paramsHex = data.substring(6)
        try {
            val bytes = HexUtils.toBytes(versionHex)
            bytes.reverse()
            version = bytes.toHex()
            if (!paramsHex.isEmpty()) {
                keyParams = InstallationParams(
                    if (paramsHex.isEmpty()) byteArrayOf(0x00) else HexUtils.toBytes(paramsHex),
                    if (bleVersion == BleVersion.VERSION_BLE_1
                    ) NfcVersion.VERSION_BLE_1
                    else NfcVersion.VERSION_BLE_2
                )
            }
        } catch (th: Throwable) {
            // Every failure surfaces as an IllegalArgumentException, so callers need to catch only
            // that type. Other errors are wrapped rather than rethrown as they are.
            if (th is IllegalArgumentException) {
                throw th
            }
            throw IllegalArgumentException(th)
        }
    }

    fun getKeyParams(): InstallationParams? {
        return keyParams
    }

    fun getProtocolId(): String {
        return this.protocolId
    }

    fun getVersion(): String {
        return version
    }
}
