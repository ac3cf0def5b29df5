/*
 * Holds a phone number and contact name, with value equality over both fields and a matching hash.
 */
package com.elnorel.elnorel.model.dto

/**
 * Represents building contact.
 */
class BuildingContact(var phoneNumber: String? = null, var contactName: String? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is BuildingContact) {
            return false
        }
        if (phoneNumber != other.phoneNumber) {
            return false
        }
        return if (contactName != other.contactName) {
            false
        } else true
    }

    /**
     * Hash starts from contactName and then folds in phoneNumber; a null field counts as 0, so two
     * nulls hash to 0.
     */
    override fun hashCode(): Int {
        var result = contactName?.hashCode() ?: 0
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "BuildingContact(contactName=$contactName, phoneNumber=$phoneNumber)"
}
