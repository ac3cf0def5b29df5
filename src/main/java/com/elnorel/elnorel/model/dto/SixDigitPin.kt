/*
 * Describes a JSON:API resource of type pins, with a name and a code read and written under the
 * JSON key code.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource
import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "pins")
class SixDigitPin(
    var name: String? = null,

    @field:Json(name = "code")
    var code: String? = null
) : APIResource() {
    /**
     * Two pins are equal only when the superclass check passes and their names match; code is
     * never compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SixDigitPin) return false
        if (!super.equals(other)) return false
        if (name != other.name) return false
        return true
    }

    /**
     * Combines the superclass hash with name, the same fields equals uses.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SixDigitPin(name=${name}, , id=${id})"
    }

}
