/*
 * Sends a lock's settings, state and event log as GraphQL mutations through one ApolloClient and
 * turns each response into a Result. A failed call becomes a cloud error, and a missing payload
 * becomes CloudError.Other; both run through the shared private payload extension. On success the
 * senders return a fixed message or a success flag. The calls share no state and need no order
 * between them.
 */
package pelvovio

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.assaabloy.smartdevicekit.preset.mf.graphql.SyncBulkEventHistoryMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.UpdateDeviceSettingsMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.UpdateDeviceStateMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.BulkEvent
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common.wrapResponseToResultMutationData
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.CloudError
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToCloudError
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogSubType
import dq.UnitLockService
import featureflag.FeatureFlagPanelUiEvent

/**
 * The unit lock proxy over the kit's GraphQL mutations (the RESTful one is
 * `restful.services.proxy.RestfulUnitLockProxier`): a lock's settings, state and event log go to
 * the cloud. The GraphQL API has no query of the last event it holds, so every event is sent.
 */
class PelvoVioProxierImpl(private val apolloClient: ApolloClient) : UnitLockService {

    /**
     * Every optional field goes in as Optional.present, so a null autoLockTime or
     * secureModeSettings is sent as an explicit null rather than left out; the returned text is
     * fixed and the payload's content is dropped.
     */
    override suspend fun sendDeviceSettingToServer(
        deviceId: String,
        autoLockEnabled: String,
        autoLockTime: Int?,
        buzzerEnabled: String,
        firmwareVersion: String,
        secureMode: String,
        secureModeSettings: Boolean?,
        secureModeUserTypes: List<Int>,
        deviceName: String,
        updatedAt: String,
    ): Result<String> = apolloClient.mutation(
        UpdateDeviceSettingsMutation(
            autoLockEnabled = Optional.present(autoLockEnabled),
            autoLockTime = Optional.present(autoLockTime),
            buzzerEnabled = Optional.present(buzzerEnabled),
            deviceId = deviceId,
            deviceName = Optional.present(deviceName),
            firmwareVersion = Optional.present(firmwareVersion),
            secureMode = Optional.present(secureMode),
            secureModeSettings = Optional.present(secureModeSettings),
            secureModeUserTypes = Optional.present(secureModeUserTypes),
            updatedAt = Optional.present(updatedAt),
        )
    ).wrapResponseToResultMutationData().payload("UpdateDeviceSettings") { it.updateDeviceSettings }
        .map { "Update Device Setting Successfully" }

    override suspend fun sendDeviceStateToServer(
        deviceId: String,
        deviceStatus: Int?,
        batteryPercentage: Int?,
        batteryAlarm: Int?,
        updatedAt: String,
        globalIndex: Int?
    ): Result<String> = apolloClient.mutation(
        UpdateDeviceStateMutation(
            batteryAlarm = Optional.present(batteryAlarm),
            batteryPercentage = Optional.present(batteryPercentage),
            deviceId = deviceId,
            deviceStatus = Optional.present(deviceStatus),
            updatedAt = Optional.present(updatedAt),
            globalIndex = Optional.present(globalIndex),
        )
    ).wrapResponseToResultMutationData().payload("UpdateDeviceState") { it.updateDeviceState }
        .map { "Update Device State Successfully" }

    override suspend fun sendEventLogToServer(deviceId: String?, events: List<FeatureFlagPanelUiEvent>): Result<Boolean> {
        // As over REST: the subtype gives the event code, and active egress events name no user.
        val bulkEvents = events.map {
            // A subtype of any other class makes this cast throw. That exception escapes this
            // function instead of becoming a failed Result, because the mapping runs before the
            // mutation's Result exists.
            val subType = it.subType() as UniteEventLogSubType
            val userId = when (subType) {
                UniteEventLogSubType.ActiveEgressLocked, UniteEventLogSubType.ActiveEgressUnlocked -> null
                else -> it.userId()
            }
            // Arguments are positional. presentIfNotNull leaves the user out when it is null, and
            // a null deviceId becomes an empty string. The time is whole epoch seconds, and toInt
            // keeps only the low 32 bits past Int.MAX_VALUE.
            BulkEvent(
                Optional.presentIfNotNull(userId),
                subType.toEventsString,
                it.eventIndex(),
                deviceId ?: "",
                it.dateTime().toInstant().epochSecond.toInt()
            )
        }
        // All events go in one mutation, even an empty list. A payload whose success is false or
        // null yields a successful Result holding false, not a failure.
        return apolloClient.mutation(SyncBulkEventHistoryMutation(Optional.present(bulkEvents)))
            .wrapResponseToResultMutationData().payload("SyncBulkEventHistory") { it.syncBulkEventHistory }
            .map { it.success == true }
    }

    /**
     * Maps a failed response to a cloud error first, then reads the payload. A null read throws
     * CloudError.Other named after the operation, such as UnableUpdateDeviceState, and mapCatching
     * turns that into a failed Result.
     */
    private inline fun <D, P> Result<D>.payload(operation: String, read: (D) -> P?): Result<P> =
        mapFailureToCloudError().mapCatching { data -> read(data) ?: throw CloudError.Other("Unable$operation") }
}
