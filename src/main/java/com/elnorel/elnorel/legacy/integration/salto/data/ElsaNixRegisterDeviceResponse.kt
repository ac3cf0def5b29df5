/*
 * Registration result that ElsaNixLocalRepository stores as JSON, carrying a certificate,
 * identifiers and nested mobile-key metadata. Both toString overrides print only selected fields,
 * never the certificate, device_uid or the key's ids.
 */
package com.elnorel.elnorel.legacy.integration.salto.data

import androidx.annotation.Keep

@Keep
data class ElsaNixRegisterDeviceResponse(
    val certificate: String,
    val id: String,
    val device_name: String,
    val device_uid: String,
    val mkey: Companion.Mkey
) {
    override fun toString(): String {
        return "ElsaNixRegisterDeviceResponse(id='$id', device_name='$device_name')"
    }

    /**
     * Mkey is nested in the companion object, which is why the mkey field's type is written
     * Companion.Mkey.
     */
    companion object {
        @Keep
        data class Mkey(
            val id: String,
            val key_id: String,
            val expiry_date: String,
            val registration_date: String
        ) {
            override fun toString(): String {
                return "Mkey(expiry_date='$expiry_date', registration_date='$registration_date')"
            }
        }
    }
}
