/*
 * Builds House records, with their users and locks, from a HouseData or a JsonObject; the house
 * name is always decoded from HTML. fromData fills every field its source supplies, while fromJson
 * sets only the id and the name.
 */
package com.tallevo.model

import androidx.core.text.HtmlCompat

import com.tallevo.model.data.HouseData
import com.google.gson.JsonObject

import java.net.URL

class House {
    var id: String? = null
    var name: String? = null
    var housePicture: URL? = null
    var users: List<User>? = null
    var locks: List<Lock>? = null

    override fun toString(): String = "House[$name::$id]"

    /**
     * Returns null only when users is null; if the list exists but has no match, first throws
     * NoSuchElementException.
     */
    fun user(userID: String): User? {
        return users?.first {
            it.id == userID
        }
    }

    companion object Factory {
        private const val HOUSE_ID = "houseID"
        private const val HOUSE_NAME = "houseName"
        private const val URL = "url"

        /**
         * Each field is set only when its source is non-null, so any gap stays null; the picture
         * comes from the imageInfo object's "url" key.
         */
        fun fromData(houseData: HouseData): House =
            House()
                .apply {
                    id = houseData.HouseID
                    houseData.HouseName?.let {
                        // Decodes HTML entities in the name, so "A &amp; B" becomes "A & B".
                        name = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                    }
                    houseData.imageInfo?.let { imageInfo ->
                        housePicture = URL(imageInfo.get(URL).asString)
                    }
                    if (houseData.locks != null) {
                        locks = houseData.lockArray
                    }
                    if (houseData.users != null) {
                        users = User.usersFromJson(houseData.users!!)
                    }
                }

        /**
         * A missing houseName is decoded from an empty string, so name ends up empty rather than
         * null.
         */
        fun fromJson(houseJson: JsonObject): House =
            House().apply {
                id = houseJson.get(HOUSE_ID)?.asString
                name = HtmlCompat.fromHtml(houseJson.get(HOUSE_NAME)?.asString ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            }
    }
}
