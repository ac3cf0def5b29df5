package com.tallevo.network

import com.tallevo.Log
import com.tallevo.error.AugustError
import com.tallevo.model.House
import com.tallevo.model.Doorbell
import com.tallevo.model.Lock
import com.tallevo.model.WaSystem
import com.tallevo.model.manageduser.ManagedUserDevices
import com.tallevo.model.manageduser.UserAccessibleAlarm
import com.tallevo.network.model.AdditionalIconTypes
import com.tallevo.network.model.EventsWrapper
import com.tallevo.network.model.EventsWrapperTypeAdapterFactory
import com.tallevo.network.model.HouseGuestList
import com.tallevo.network.model.HouseUser
import com.google.gson.GsonBuilder

class AugustRESTClient {
    private lateinit var _api: AugustRESTApi

    companion object {
        private lateinit var TAG: String
    }

    suspend fun getHouseActivities(houseID: String, end: String): AuResult<EventsWrapper> {
        val response = errorMapper {
            _api.getHouseActivities("4.0.0", houseID, end)
        }

        return when (response) {
            is ApiEmptyResponse -> return AuResult.Failure(AugustError.fromApiResponse(response, "Empty response for @GET /houses/{houseID}/activities for houseId $houseID"))
            is ApiErrorResponse -> {
                Log.e(TAG, response.errorBody.toString())
                return AuResult.Failure(AugustError.fromApiResponse(response, "Unable to fetch house activities"))
            }
            is ApiSuccessResponse -> {
                val body = response.body
                // The body is decoded here rather than by the API layer, so
                // EventsWrapperTypeAdapterFactory controls how EventsWrapper is built. A new Gson
                // instance is created on each call.
                val adapter = GsonBuilder().registerTypeAdapterFactory(
                    EventsWrapperTypeAdapterFactory()
                ).create()
                val resp = adapter.fromJson(body, EventsWrapper::class.java)
                AuResult.Success(resp)
            }
        }
    }

    suspend fun getHouseGuestList(houseID: String, additionalIconTypes: Array<AdditionalIconTypes>?): AuResult<HouseGuestList> {
        val queryFields = if (additionalIconTypes != null) {
            mutableMapOf<String, String>().apply {
                // Keys carry the array position, for example "additionalIconTypes[0]", with the
                // enum name lowercased as the value.
                additionalIconTypes.forEachIndexed { index, types ->
                    put("additionalIconTypes[$index]", types.name.lowercase())
                }
            }
        } else {
            emptyMap()
        }

        val response = errorMapper {
            _api.getHouseGuestListMap(houseID, queryFields)
        }
        return when (response) {
            is ApiSuccessResponse -> {
                val guestListMap = response.body.map {
                    val (userId, houseUserDataList) = it

                    val listOfHouseUsers = houseUserDataList.map { houseUserData ->
                        HouseUser.toHouseUser(houseUserData)
                    }

                    userId to listOfHouseUsers

                }.toMap()
                AuResult.Success(HouseGuestList(guestListMap))
            }
            is ApiEmptyResponse -> {
                Log.w(TAG, "Guest list call succeeded but returned no body")
                AuResult.Success(HouseGuestList(emptyMap()))
            }
            is ApiErrorResponse -> {
                Log.e(TAG, response.errorBody?.toString() ?: "No error message")
                AuResult.Failure(AugustError.fromApiResponse(response, "Unable to fetch house activities"))
            }
        }
    }

    suspend fun getHouses(): AuResult<List<House>> {

        val response = errorMapper {
            _api.getHousesData()
        }
        return when (response) {
            is ApiEmptyResponse -> return AuResult.Failure(
                AugustError.fromApiResponse(
                    response,
                    "Error : Houses List is empty for the User"
                )
            )
            is ApiSuccessResponse -> {

                val data = response.body
                val housesLit = mutableListOf<House>().apply {
                    for (res in data) {
                        add(House.fromData(res))
                    }
                }

                AuResult.Success(housesLit)
            }
            is ApiErrorResponse -> {
                Log.e(TAG, response.errorBody.toString())
                return AuResult.Failure(
                    AugustError.fromApiResponse(
                        response,
                        "Unable to fetch houses"
                    )
                )
            }
        }
    }

    suspend fun getInvitedUserDevices(houseId: String, invitationIds: List<String>
    ): AuResult<ManagedUserDevices> {
        // Every invitation is requested even after failures. These counts decide the outcome only
        // once all calls have finished.
        var emptyResponseCount = 0
        var failureCount = 0
        val locks = mutableListOf<Lock>()
        val doorbells = mutableListOf<Doorbell>()
        val wasystems = mutableListOf<WaSystem>()
        var userAccessibleAlarm: UserAccessibleAlarm = UserAccessibleAlarm(null, "")


        invitationIds.forEach { invitationId ->
            val response = errorMapper {
                _api.getUserAccessibleDevices(houseId, invitationId)
            }

            when (response) {
                is ApiSuccessResponse -> {
                    val userDevices = ManagedUserDevices(
                        systemData = response.body,
                        invitationId = invitationId
                    )
                    // Devices from all successful invitations are concatenated without removing
                    // duplicates.
                    locks.addAll(userDevices.locks)
                    doorbells.addAll(userDevices.doorbells)
                    wasystems.addAll(userDevices.waSystems)
                    // Each successful response replaces the alarm, so the last successful
                    // invitation's alarm is the one returned.
                    userAccessibleAlarm = userDevices.alarm
                }
                is ApiEmptyResponse -> {
                    emptyResponseCount++
                    Log.w(TAG, "Guest list call succeeded but returned no body for Invitation Id :- $invitationId" + " with empty response count :- $emptyResponseCount")
                }
                is ApiErrorResponse -> {
                    failureCount++
                    Log.e(TAG, (response.errorBody?.toString() ?: "No error message") + "Failed for Invitation Id:- $invitationId" + " with failure count :- $failureCount")
                }
            }

        }

        // Checked before the empty count, so an empty invitationIds list also ends here as a
        // Failure, since 0 equals the list size.
        if ( failureCount == invitationIds.size ) {
            return AuResult.Failure(Error("Could not retrieve user accessible devices for Invitation id:- $invitationIds"))
        }

        // Only an all-empty result takes this path. A mix of empty and failed responses with no
        // success still falls through to a Success with empty lists.
        if ( emptyResponseCount == invitationIds.size ) {
            return AuResult.Success(ManagedUserDevices(
                locks = listOf(),
                doorbells = listOf(),
                waSystems = listOf(),
                alarm = UserAccessibleAlarm(null, "")
            ))
        }

        return AuResult.Success(ManagedUserDevices(
            locks = locks,
            doorbells = doorbells,
            waSystems = wasystems,
            alarm = userAccessibleAlarm
        ))
    }

}
