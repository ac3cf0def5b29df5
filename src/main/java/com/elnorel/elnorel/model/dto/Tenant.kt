/*
 * Models a JSON:API tenants resource with a unit id, an inactivity timestamp kept as a raw string,
 * and two flags that default to false. The field-level Json names map snake_case keys onto these
 * properties.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json
import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource

@JsonApi(type = "tenants")
class Tenant(
    @field:Json(name = "unit_id")
    var unitId: String? = null,

    @field:Json(name = "inactive_at")
    var inactiveAt: String? = null,


    @field:Json(name = "delivery_pass_enabled")
    var isDeliveryPassEnabled: Boolean = false,


    @field:Json(name = "privacy_consent_given")
    var isPrivacyConsentGiven: Boolean = false
) : Resource() {


    /**
     * Compares only inactiveAt and the two flags, leaving out unitId and the resource id. For
     * example, tenants with unit ids A and B are equal when both have a null inactiveAt and both
     * flags false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return if (other !is Tenant) {
            false
        } else {
            inactiveAt == other.inactiveAt &&
                    isDeliveryPassEnabled == other.isDeliveryPassEnabled &&
                    isPrivacyConsentGiven == other.isPrivacyConsentGiven
        }
    }

    /**
     * Hashes the same three fields equals compares, so equal tenants get equal hashes.
     */
    override fun hashCode(): Int {
        // The nullable hashCode extension gives 0 when inactiveAt is null.
        var result = inactiveAt.hashCode()
        result = 31 * result + isDeliveryPassEnabled.hashCode()
        result = 31 * result + isPrivacyConsentGiven.hashCode()
        return result
    }

    /**
     * Prints id, type, unitId and both flags, but not inactiveAt.
     */
    override fun toString(): String {
        return "Tenants(id=$id, type=$type " +
                "unitId=$unitId " +
                "isDeliveryPassEnabled=$isDeliveryPassEnabled " +
                "isPrivacyConsentGiven=$isPrivacyConsentGiven "
    }
}
