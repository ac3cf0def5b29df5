/*
 * Holds one contact suggestion: its kind, an optional name and photo URI, the address or number,
 * and a placeholder flag.
 */
package com.elnorel.elnorel.legacy.keys

import android.text.TextUtils

class ChipsContact(val type: Type, var userName: String?, photoUri: String?, val value: String, val isPlaceholder: Boolean = false) {
    enum class Type {
        EMAIL,
        PHONE_NUMBER
    }

    // URIs containing "/photo" lose their last six characters
    val photoUri = photoUri
        ?.let { if (!TextUtils.isEmpty(it) && it.contains("/photo")) it.substring(0, it.length - 6) else it }

    override fun toString() = "{$userName}<$value>"
}
