/*
 * JSON:API resource of type "pins" with a name and a code read from the "code" field. equals and
 * hashCode use the parent's fields and name but not code, and toString leaves code out.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "pins")
class SixDigitPin(var name: String? = null,
                  @field:Json(name = "code") var code: String? = null) : APIResource() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SixDigitPin) return false
        if (!super.equals(other)) return false
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        return super.hashCode() * 31 + (name?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "SixDigitPin(name=" + name + ", , id=" + id + ")"
    }
}
