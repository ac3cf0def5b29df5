/*
 * Keeps a house's details as raw JSON and derives Lock objects from the locks map.
 */
package com.tallevo.model.data

import com.tallevo.model.Lock
import com.google.gson.JsonObject

data class HouseData (
        val HouseID: String?,
        val HouseName: String?,
        val imageInfo: JsonObject?,
        val locks: JsonObject?,
        val users: JsonObject?
) {
    val lockArray: List<Lock>
        get() {
            val locksArray = ArrayList<Lock>()
            // Null locks yield an empty list; the map keys only serve to look up the values.
            locks?.keySet()?.forEach {
                // Each value needs LockID and LockName strings, otherwise these calls throw.
                val lockInfo = locks.get(it).asJsonObject
                val lock= Lock()
                lock.id = lockInfo.get("LockID").asString
                lock.name = lockInfo.get("LockName").asString
                locksArray.add(lock)
            }
            return locksArray
        }
}
