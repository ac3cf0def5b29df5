/*
 * JSON:API resource of type addresses holding five nullable postal fields, three of them read from
 * snake_case JSON names. equals and hashCode extend Resource's own comparison with these fields,
 * so two addresses match only when the parent check and every field agree.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource

@JsonApi(type ="addresses")
class Address (
    var country: String? = null,
    var city: String? = null,
    @field:Json(name = "address_1") var address1: String? = null,
    @field:Json(name = "address_2") var address2: String? = null,
    @field:Json(name = "zip_code") var zipCode: String? = null
        ): Resource() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Address) return false
        // The inherited Resource comparison runs first, so differing parent state rejects the
        // match before any field is checked.
        if (!super.equals(other)) return false

        if (country != other.country) return false
        if (city != other.city) return false
        if (address1 != other.address1) return false
        if (address2 != other.address2) return false
        if (zipCode != other.zipCode) return false

        return true
    }

    /**
     * Starts from the parent hash and folds in each field with multiplier 31, counting null as 0,
     * so objects that are equal get equal hashes.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (address1?.hashCode() ?: 0)
        result = 31 * result + (address2?.hashCode() ?: 0)
        result = 31 * result + (zipCode?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists only the five address fields and leaves out the inherited Resource state.
     */
    override fun toString(): String {
        return "Address(country=$country, city=$city, address1=$address1, address2=$address2, zipCode=$zipCode)"
    }

}
