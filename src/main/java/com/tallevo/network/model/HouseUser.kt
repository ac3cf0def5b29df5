/*
 * Holds one house user, built from a HouseUserData record through from or through the toHouseUser
 * extension, which just delegates to from.
 */
package com.tallevo.network.model

import com.tallevo.model.data.HouseUserData

data class HouseUser(
    val id: String,
    val name: String,
    val thumbnailUrl: String?,
    val credentialIconUrls: List<String>,
    val rules: HouseUserRules,
    val identifier: String?,
    val invitationIDs: List<String>?
) {
    /**
     * Checks id first, then identifier. Because from turns a null userID into an empty string, a
     * missing id falls through to identifier, and the result is null when both are blank.
     */
    val bestUserIdentifier: String?
        get() = when {
            id.isNotBlank() -> id
            !identifier.isNullOrBlank() -> identifier
            else -> null
        }

    companion object {
        fun from(data: HouseUserData): HouseUser = HouseUser(
            id = data.userID.orEmpty(),
            name = data.userName.orEmpty(),
            thumbnailUrl = data.avatarImage,
            credentialIconUrls = data.credentialIconUrls,
            rules = HouseUserRules(data.rules),
            identifier = data.identifier,
            invitationIDs = data.invitationIDs
        )

        fun HouseUserData.toHouseUser(): HouseUser = from(this)
    }
}
