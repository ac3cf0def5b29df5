/*
 * Serializable pair of a device id and a product id, whose equality, hash and text form are all
 * built from exactly these two fields.
 */
package app.devicestore

import kotlinx.serialization.Serializable

@Serializable
class DeviceSavedBundle(val id: String, val productId: Byte) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceSavedBundle) return false
        if (id != other.id) return false
        if (productId != other.productId) return false
        return true
    }

    /**
     * Combines the two field hashes with multiplier 31, so equal bundles always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + productId.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeviceSavedBundle(id=$id, productId=$productId)"
    }

    companion object
}
