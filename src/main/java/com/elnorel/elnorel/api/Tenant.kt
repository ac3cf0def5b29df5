/*
 * Models a JSON:API "tenants" resource whose snake_case attributes map onto mutable properties
 * through Moshi field names. The identity methods below deliberately look at different subsets of
 * these properties.
 */
package com.elnorel.elnorel.api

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
     * Equality checks only inactiveAt and the delivery-pass and privacy-consent flags, so two
     * tenants with different unitId or resource id still compare equal when those three match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Tenant) return false
        if (inactiveAt != other.inactiveAt) return false
        if (isDeliveryPassEnabled != other.isDeliveryPassEnabled) return false
        return if (isPrivacyConsentGiven != other.isPrivacyConsentGiven) false else true
    }

    /**
     * Hashes the same three fields that equals checks, so equal tenants hash alike; a null
     * inactiveAt contributes 0.
     */
    override fun hashCode(): Int {
        var result = inactiveAt?.hashCode() ?: 0
        result = 31 * result + isDeliveryPassEnabled.hashCode()
        result = 31 * result + isPrivacyConsentGiven.hashCode()
        return result
    }

    /**
     * Output includes id, type and unitId but leaves out inactiveAt.
     */
    override fun toString(): String {
        return ("Tenants(id=" + id + ", type=" + type + " unitId=" + unitId + " isDeliveryPassEnabled=" + isDeliveryPassEnabled +
                " isPrivacyConsentGiven=" + isPrivacyConsentGiven + " ")
    }
}
