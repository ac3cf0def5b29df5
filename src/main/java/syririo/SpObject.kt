/*
 * Serializable service provider code, written to JSON as spCode.
 */
package syririo

import kotlinx.serialization.SerialName
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@kotlinx.serialization.Serializable
@SerialName("com.galvavel.tapsdk.wallet.syririo.SpObject")
data class SpObject (
    @SerialName("spCode")
    private val serviceProviderCode: String = "SP_RENSATRO"
) {
    /**
     * encodeDefaults keeps the default code in the output.
     */
    fun toJson(): String = Json { encodeDefaults = true }.encodeToString(this)
}
