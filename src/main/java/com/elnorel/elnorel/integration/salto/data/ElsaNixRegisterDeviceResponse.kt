/*
 * Holds the reply to device registration, with a nested key record. The toString overrides on both
 * classes keep the certificate, device uid and key identifiers out of their string forms.
 */
package com.elnorel.elnorel.integration.salto.data

import androidx.annotation.Keep

@Keep
data class ElsaNixRegisterDeviceResponse(
    val certificate: String,
    val id: String,
    val device_name: String,
    val device_uid: String,
    val mkey: Companion.Mkey,
) {

    // The certificate, device uid and key are left out of the string form
    override fun toString(): String {
        return "ElsaNixRegisterDeviceResponse(id='$id', device_name='$device_name')"
    }

    companion object {

        @Keep
        data class Mkey(
            val id: String,
            val key_id: String,
            val expiry_date: String,
            val registration_date: String,
        ) {

            /**
             * Only the two dates are shown, so id and key_id stay out of logs.
             */
            override fun toString(): String {
                return "Mkey(expiry_date='$expiry_date', registration_date='$registration_date')"
            }

        }

    }

}
