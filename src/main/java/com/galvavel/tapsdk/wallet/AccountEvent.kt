/*
 * Builds an opaque account blob: a JSON object with a wallet type label ("samsung" or "google")
 * and the linking token, encoded as UTF-8 bytes and then as Base64.
 */
package com.galvavel.tapsdk.wallet

import android.util.Base64
import diagnostics.TagLogger
import org.json.JSONObject

internal class AccountEvent(
    private val walletType: WlWalletType,
    private val linkingToken: String
) {

    fun toBlob(): String {
        log.debug("serializing blob with linking token")

        val json = JSONObject()

        when (walletType) {
            WlWalletType.SamsungWalletType -> {
                json.put("wallet_type", "samsung")
            }
            WlWalletType.GoogleWalletType -> {
                json.put("wallet_type", "google")
            }
        }

        json.put("linking_token", linkingToken)

        val jsonString = json.toString()
        log.debug("blob json serialized")

        val bytes = jsonString.toByteArray(Charsets.UTF_8)
        // NO_WRAP keeps the Base64 output on a single line with no inserted line breaks, so the
        // blob stays one continuous string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
            .also { log.debug("blob base64 encoded") }
    }

    companion object {
        private val log = TagLogger(this)
    }
}
