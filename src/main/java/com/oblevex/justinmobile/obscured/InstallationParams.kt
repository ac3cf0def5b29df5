/*
 * Extracts an 8-byte installation id and an optional 4-byte unit id from raw parameter bytes and
 * keeps both as hex strings. The NfcVersion chooses the layout: for VERSION_NFC_1 the whole array
 * is the installation id. For VERSION_NFC_2 and VERSION_BLE_2 the bytes are split by bytesToList
 * and picked by tag, 0x01 and 0x02 for NFC_2, or 0x00 and 0x01 for BLE_2. Every failure surfaces
 * as an IllegalArgumentException.
 */
package com.oblevex.justinmobile.obscured

@Suppress("unused")
class InstallationParams {
    private var installationId: String? = null
    private var unitId: String? = null


    constructor(bleParams: ByteArray?, version: NfcVersion) {
        try {
            when (version) {
                NfcVersion.VERSION_NFC_1 -> {
                    // For VERSION_NFC_1 a null array, or one that is not 8 bytes long, throws.
                    if (bleParams == null || bleParams.size != 8) {
                        throw IllegalArgumentException("Invalid installationId size, got ${bleParams?.size} bytes")
                    } else {
                        this.installationId = bleParams.toHex()
                    }
                }

                NfcVersion.VERSION_NFC_2 -> {
                    if (bleParams != null) {
                        val params = bytesToList(bleParams)
                        // The first entry with a matching tag wins. A missing tag leaves that
                        // field null, while a present entry of the wrong size throws. For example,
                        // an entry with tag 0x01 holding 8 bytes yields a 16-character
                        // installation id.
                        val found1 = params.firstOrNull { it.tag == 0x01L }
                        val installationId = found1?.value
                        if (installationId != null) {
                            if (installationId.size != 8) {
                                throw IllegalArgumentException("Invalid installationId size, got ${installationId.size} bytes")
                            }
                        }
                        this.installationId = installationId?.toHex()
                        val found2 = params.firstOrNull { it.tag == 0x02L }
                        val unitId = found2?.value
                        if (unitId != null) {
                            if (unitId.size != 4) {
                                throw IllegalArgumentException("Invalid unitId size, got ${unitId.size} bytes")
                            } else {
                                this.unitId = unitId.toHex()
                            }
                        }
                    }
                }

                // VERSION_BLE_1 ignores the bytes, so both ids stay null.
                NfcVersion.VERSION_BLE_1 -> {}
                NfcVersion.VERSION_BLE_2 -> {
                    // A null array leaves both ids null instead of throwing.
                    if (bleParams != null) {
                        val params = bytesToList(bleParams)
                        val found1 = params.firstOrNull { it.tag == 0x00L }
                        val installationId = found1?.value
                        if (installationId != null) {
                            if (installationId.size != 8) {
                                throw IllegalArgumentException("Invalid installationId size, got ${installationId.size} bytes")
                            }
                        }
                        this.installationId = installationId?.toHex()
                        val found2 = params.firstOrNull { it.tag == 0x01L }
                        val unitId = found2?.value
                        if (unitId != null) {
                            if (unitId.size != 4) {
                                throw IllegalArgumentException("Invalid unitId size, got ${unitId.size} bytes")
                            } else {
                                this.unitId = unitId.toHex()
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Errors other than IllegalArgumentException, such as failures inside bytesToList, are
            // wrapped so that callers see a single exception type.
            throw if (e is IllegalArgumentException) e else IllegalArgumentException(e)
        }
    }

    fun getInstallationId(): String? {
        return this.installationId
    }

    fun getUnitId(): String? {
        return this.unitId
    }
}
