/*
 * Models a JSON:API "virtual_keys" resource with contact fields, image URLs, a PIN, timestamps and
 * a recipients list, plus door relations resolved through the owning document. Keys sort by name,
 * and equality and hashing share one field set, so keys can sit in hash collections.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.elnorel.network.rest.APIResource



import java.util.GregorianCalendar

import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.JsonApi

import com.squareup.moshi.Json

import widgets.AccessSchedule2

@JsonApi(type = "virtual_keys")
class Key(

        var name: String? = null,

        var email: String? = null,

        @field:Json(name = "sms_number")
        var smsNumber: String? = null,

        @field:Json(name = "medium_url")
        var urlMedium: String? = null,

        @field:Json(name = "large_url")
        var urlLarge: String? = null,

        @field:Json(name = "used_at")
        var usedAt: GregorianCalendar? = null,

        @field:Json(name = "one_time_key_used_at")
        var torriDexUsedAt: GregorianCalendar? = null,

        var pin: String? = null,

        @field:Json(name = "instructions_url")
        var instructionsUrl: String? = null,

        @field:Json(name = "sent_at")
        var sentAtTime: GregorianCalendar? = null,

        @field:Json(name = "recipients")
        var visitors: List<Visitor>? = null,

        ) : APIResource(), Comparable<Key>, AccessSchedule2 {


    /**
     * compareValues puts a null name before any non-null name and otherwise uses String ordering,
     * which is case-sensitive.
     */
    override fun compareTo(other: Key): Int {
        return compareValues(name, other.name)
    }

    /**
     * usedAt, torriDexUsedAt and visitors are left out here. hashCode uses exactly the same
     * fields, so equal keys always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Key) return false
        // super.equals runs first, so keys must also agree on whatever APIResource compares.
        if (!super.equals(other)) return false
        if (name != other.name) return false
        if (email != other.email) return false
        if (smsNumber != other.smsNumber) return false
        if (urlMedium != other.urlMedium) return false
        if (urlLarge != other.urlLarge) return false
        if (pin != other.pin) return false
        if (instructionsUrl != other.instructionsUrl) return false
        if (sentAtTime != other.sentAtTime) return false

        return true
    }

    /**
     * A recipient entry; as a data class it compares by name and contactInfo, and it takes no part
     * in Key equality.
     */
    data class Visitor(@field:Json(name = "name") var name: String? = null,
                       @field:Json(name = "deliver_to") var contactInfo: String? = null)

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (smsNumber?.hashCode() ?: 0)
        result = 31 * result + (urlMedium?.hashCode() ?: 0)
        result = 31 * result + (urlLarge?.hashCode() ?: 0)
        result = 31 * result + (pin?.hashCode() ?: 0)
        result = 31 * result + (instructionsUrl?.hashCode() ?: 0)
        result = 31 * result + (sentAtTime?.hashCode() ?: 0)
        return result
    }

    /**
     * Leaves out pin, instructionsUrl, both used-at times and the visitors.
     */
    override fun toString(): String {
        return "Key(name=$name, email=$email, smsNumber=$smsNumber,urlMedium=$urlMedium, urlLarge=$urlLarge, sentAtTime=$sentAtTime)"
    }

    /**
     * Holds relationship references; HasMany.get resolves them against a document to yield the
     * Door resources.
     */
    private var door_releases: HasMany<Door>? = null
    fun getDoorReleases(): List<Door> {
        // Without an attached document the references cannot be resolved, so an empty list is
        // returned; a null relation also yields an empty list.
        if (document == null)
            return ArrayList()
        return door_releases?.get(document) ?: ArrayList()
    }
}
