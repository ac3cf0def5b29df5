package com.tallevo.data

import com.tallevo.model.CreateHouseResponse
import com.tallevo.model.data.RemoveUserResponse
import com.tallevo.model.manageduser.ManagedUserDevices
import com.tallevo.network.AuResult
import com.tallevo.network.AugustRESTClient
import com.tallevo.network.model.AdditionalIconTypes
import com.tallevo.network.model.CreateHouseParams
import com.tallevo.network.model.HouseGuestList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every request below runs inside withContext on mWorkerDispatcher, so callers can invoke these
 * from any dispatcher, including the main one.
 */
class HouseRepo (
    private val mApiClient: AugustRESTClient,
    private val mWorkerDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    // Uses the default worker dispatcher
    constructor(apiClient: AugustRESTClient) : this(mApiClient = apiClient)

    /**
     * Creates a house with the passed name
     *

     * @param houseName name of house to be created
     */
    suspend fun createHouse(houseName: String): AuResult<CreateHouseResponse> {
        return withContext(mWorkerDispatcher) {
            val params = CreateHouseParams(houseName)
            mApiClient.createHouse(params)
        }
    }

    /**
     * Requests the guest list for the specified [House] Id. It is possible to only request the guest list for one specific
     * device by passing its related device type into the [additionalIconTypes] parameter
     *
     * @param houseId, [String], house id of the lock
     * @param additionalIconTypes, [AdditionalIconTypes] optional filter for a specific device type
     *
     * @return [AuResult<HouseGuestList>]
     */
    suspend fun guestList(houseId: String, additionalIconTypes: Array<AdditionalIconTypes>? = null): AuResult<HouseGuestList> {
        // A null additionalIconTypes is passed straight through, meaning no device-type filter.
        return withContext(mWorkerDispatcher) {
            mApiClient.getHouseGuestList(houseId, additionalIconTypes)
        }
    }

    /**
     * Requests the devices to which an invitee has access. If an invitee has been added to multiple
     * devices within a house they will all be in the returned list. [ManagedUserDevices] contains
     * each devices info and a list of access point devices in that house. The [ManagedUserDevices]
     * can contain multiple [ManagedUser]. They represent all invitees with tied to the personKey
     * requesting the guest list.
     *
     * @param houseId, [String], house id of the device(s)
     * @param invitedUserIds, list of userIds of the invitees to get the linked house devices for (empty list gives the info for the current logged in users)
     *
     * @return [AuResult<ManagedUserDevices>]
     */
    suspend fun managedInvitedUserDevices(houseId: String, invitedUserIds: List<String>): AuResult<ManagedUserDevices> {
        return withContext(mWorkerDispatcher) {
            mApiClient.getInvitedUserDevices(houseId, invitedUserIds)
        }
    }

    /**
     * Requests the devices to which an user has access. If a user has access to multiple devices
     * within a house they will all be in the returned list. [ManagedUserDevices] contains
     * each devices info and a list of access point devices in that house. The [ManagedUserDevices]
     * can contain multiple [ManagedUser].
     *
     * @param houseId, [String], house id of the device(s)
     * @param userId, [String], user id of the user to get the managed devices info for
     *
     * @return [AuResult<ManagedUserDevices>]
     */
    suspend fun managedUserDevices(houseId: String, userId: String): AuResult<ManagedUserDevices> {
        // Unlike managedInvitedUserDevices, this takes a single user id rather than a list.
        return withContext(mWorkerDispatcher) {
            mApiClient.getManagedUserDevices(houseId, userId)
        }
    }

    /***
     * Removes a user from a house
     *
     * @param userId, [userId] id of user to remove from given house
     * @param houseId, [houseId] id of house to remove user from
     */
    suspend fun removeUserFromHouse(userId: String, houseId: String): AuResult<RemoveUserResponse> {
        return withContext(mWorkerDispatcher) {
            mApiClient.removeUserFromHouse(userId, houseId)
        }
    }
}
