/*
 * Holds a building contact's phone number and name in a mutable pair. Equality and hashing depend
 * on both fields, and a null matches only another null.
 */
package com.elnorel.elnorel.api

class BuildingContact(
    var phoneNumber: String? = null,

    var contactName: String? = null,
) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is BuildingContact) return false
        val that = o
        if (if (phoneNumber != null) phoneNumber != that.phoneNumber else that.phoneNumber != null) return false
        return if (contactName != null) contactName == that.contactName else that.contactName == null
    }

    override fun hashCode(): Int {
        // Hashes contactName first and then phoneNumber. That is the reverse of the order equals
        // checks them, but both fields are covered either way.
        var result = if (contactName != null) contactName.hashCode() else 0
        result = 31 * result + if (phoneNumber != null) phoneNumber.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "BuildingContact(" +
            "contactName=" + contactName +
            ", phoneNumber=" + phoneNumber + ")"
    }

}
