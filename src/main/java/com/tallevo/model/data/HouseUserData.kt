/*
 * Gson maps a house user's JSON, nested rules included, into this class; identifier gives a
 * filtered view of rawIdentifier.
 */
package com.tallevo.model.data

import com.google.gson.annotations.SerializedName

// the serialized JSON that we will retrieve from this
data class HouseUserData (@SerializedName("userID") val userID: String?,
                          @SerializedName("userName") val userName: String?,
                          @SerializedName("avatarImage") val avatarImage: String?,
                          @SerializedName("credentialIconUrls") val credentialIconUrls: List<String>,
                          @SerializedName("rule") val rules: HouseUserRulesData,
                          @SerializedName("identifier") val rawIdentifier: String?,
                          @SerializedName("invitationIDs") val invitationIDs: List<String>?) {

    // an empty identifier is treated as absent
    val identifier: String?
        get() {
            // A null rawIdentifier makes ?. yield null, which is not true, so null passes through
            // the else branch; "" becomes null, while " " is kept, since a blank string is not
            // empty.
            return if (this.rawIdentifier?.isEmpty() == true)
                null
            else
                this.rawIdentifier
        }
}
