/*
 * Serializable record of a wearable's display name, country code, identification number and
 * card-created flag, under a fixed serial name.
 */
package syririo

import kotlinx.serialization.SerialName

@kotlinx.serialization.Serializable
@SerialName("com.galvavel.tapsdk.wallet.syririo.WearableObject")
data class WearableObject(
    private val displayName: String,
    private val countryCode: String,
    private val identificationNumber: String,
    private val isCardCreated: Boolean
)
