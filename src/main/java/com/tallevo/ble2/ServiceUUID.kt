/*
 * Holds BLE service/characteristic UUID pairs, each tagged with a role, and finds the pair for a
 * given role.
 */
package com.tallevo.ble2

import java.util.UUID

data class ServiceUUID (val servicePairs : Array<ServicePair>){
    /**
     * Returns the first matching pair in array order, or null if no pair has that role.
     */
    fun getService(serviceType: ServiceType): ServicePair? {
        servicePairs.forEach {
            if (it.serviceType == serviceType) {
                return it
            }
        }
        return null
    }

    data class ServicePair(val service: UUID, val characteristic: UUID, val serviceType : ServiceType)

    enum class ServiceType {
        WRITE,
        READ,
        SECURE_WRITE,
        SECURE_READ,
        OTA_COMM,
        OTA_DATA
    }
}
