/*
 * Holds one contact match for a chip, either an email address or a phone number, with an optional
 * name and photo.
 */
package com.elnorel.elnorel.feature.legacy.keys

import android.text.TextUtils

class ChipsContact(
    val type: Type,
    userName: String?,
    photoUrl: String?,
    val value: String,
    val unknown: Boolean = false
){
    var userName: String? = null
    var photoUrl: String? = null
        private set

    init {
        this.userName = userName
        this.photoUrl = photoUrl
        if (!TextUtils.isEmpty(photoUrl) && photoUrl!!.endsWith("/photo")) {
            this.photoUrl = photoUrl.substring(0, photoUrl.length - 6)
        }
    }

    enum class Type {
        EMAIL, PHONE_NUMBER
    }

    override fun toString(): String {
        return "{$userName}<$value>"
    }

}
