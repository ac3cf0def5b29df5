/*
 * Fetches the full server record for a house and appends it to combinedHouses only when it has
 * locks; other results are silently dropped.
 */
package com.tallevo.data

import com.tallevo.Log
import com.tallevo.model.House
import com.tallevo.network.AuResult

suspend fun RemoteDataRepo.fetchHouseDetails(
    house: House,
    combinedHouses: ArrayList<House>,
) {
    // Houses without an id are skipped before any logging or network call.
    val houseId = house.id ?: return
    Log.d(RemoteDataRepo.TAG, "Retrieving more information for $house from server")
    when (val houseResult = house(houseId)) {
        is AuResult.Success -> {
            Log.d(RemoteDataRepo.TAG, "Successfully retrieved more information for $house from server")
            if (!houseResult.value.locks.isNullOrEmpty()) {
                combinedHouses.add(houseResult.value)
            }
        }
        else -> {}
    }
}
