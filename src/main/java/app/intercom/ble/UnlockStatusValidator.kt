/*
 * Decides whether a decrypted intercom status reply grants the unlock. It re-parses the raw JSON
 * strictly and walks a fixed chain of checks; the first failure logs its reason and throws
 * IntercomBleUnlockDeniedException carrying the raw text. A reply that passes every check comes
 * back as a copy with statusField set to accepted and the optional tenantId attached.
 */
package app.intercom.ble

import com.elnorel.elnorel.core.ble.intercom.IntercomBleUnlockDeniedException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import logging3.AppLogger
import rensatro.unlock.IntercomUnlockResult

object UnlockStatusValidator {

    // --- Properties ---------------------------------------------------------------------------------------------

    private const val TAG = "IntercomBleUnlockStatusValidator"

    private val JSON = Json {
        ignoreUnknownKeys = true
        // Strict mode, so non-standard input such as unquoted keys or strings fails parsing and is
        // treated as a denial.
        isLenient = false
    }

    // --- Validation ---------------------------------------------------------------------------------------------------------------

    fun validateUnlockResult(result: IntercomUnlockResult): IntercomUnlockResult {
        val raw = result.statusRawJson
        if (raw.isNullOrBlank()) {
            AppLogger.instance().log(TAG, "unlockDenied: empty status JSON")
            throw IntercomBleUnlockDeniedException(rawStatusJson = raw)
        }

        val root: JsonElement = try {
            JSON.parseToJsonElement(raw.trim())
        } catch (_: SerializationException) {
            AppLogger.instance().log(TAG, "unlockDenied: JSON parse failure")
            throw IntercomBleUnlockDeniedException(rawStatusJson = raw)
        }

        val rootObject = root as? JsonObject ?: run {
            AppLogger.instance().log(TAG, "unlockDenied: root is not a JSON object")
            throw IntercomBleUnlockDeniedException(rawStatusJson = raw)
        }

        val statusElement = rootObject["status"] ?: run {
            AppLogger.instance().log(TAG, "unlockDenied: missing status")
            throw IntercomBleUnlockDeniedException(rawStatusJson = raw)
        }

        // A number or boolean status, such as {"status": true}, is denied rather than converted to
        // text.
        val status: String = (statusElement as? JsonPrimitive)
            ?.takeIf { it.isString }
            ?.content
            ?: run {
                AppLogger.instance().log(TAG, "unlockDenied: status is not a JSON string")
                throw IntercomBleUnlockDeniedException(rawStatusJson = raw)
            }

        // The comparison is exact and case-sensitive, so "ACCEPTED" or " accepted" is denied.
        if (status != "accepted") {
            AppLogger.instance().log(TAG, "unlockDenied: status=$status")
            throw IntercomBleUnlockDeniedException(rawStatusJson = raw)
        }

        // tenantId is optional: a missing, non-string or empty value gives null instead of a
        // denial.
        val tenantId = (rootObject["tenantId"] as? JsonPrimitive)
            ?.takeIf { it.isString }
            ?.content
            ?.takeIf { it.isNotEmpty() }

        return result.copy(
            statusField = "accepted",
            tenantIdFromPayload = tenantId
        )
    }

}
