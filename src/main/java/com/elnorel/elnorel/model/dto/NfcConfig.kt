/*
 * A serializable holder for an NFC uuid, whose equality and hashing depend only on that uuid.
 */
package com.elnorel.elnorel.model.dto

import java.io.Serializable

class NfcConfig(
    var uuid: String? = null
) : Serializable {

    // Equality compares the class and the uuid.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NfcConfig

        return uuid == other.uuid
    }

    override fun hashCode(): Int {
        // A null uuid hashes to 0, so two configs with null uuids are equal and share that hash.
        val result = uuid?.hashCode() ?: 0
        return result * 31
    }

    override fun toString(): String {
        return "NfcConfig(uuid=$uuid)"
    }
}
