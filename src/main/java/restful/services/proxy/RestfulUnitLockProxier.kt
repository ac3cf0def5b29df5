/*
 * Sends lock data to a cloud proxy module. Each method builds a request, runs the call inside
 * wrappedRestResponse and maps a successful response to a fixed value. sendEventLogToServer first
 * calls getLastEventHistoryByLock to learn the server's latest event. It then uploads only the
 * local events that are newer by timestamp or by index. The only state held is the injected
 * module.
 */
package restful.services.proxy

import com.assaabloy.smartdevicekit.preset.mf.modules.proxy.BulkEventModel
import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogSubType
import dq.UnitLockService
import featureflag.FeatureFlagPanelUiEvent
import restful.common.CloudModule
import restful.modules.proxy.RestfulProxyCloudModule
import restful.modules.proxy.request.SyncBulkEventHistoryRequest
import restful.modules.proxy.request.UpdateDeviceSettingsRequest
import restful.modules.proxy.request.UpdateDeviceStateRequest
import restful.modules.proxy.response.LockEvent

class RestfulUnitLockProxier(
    private val proxyCloudModule: RestfulProxyCloudModule
) : UnitLockService, CloudModule {
    /**
     * Returns the server's last event for the lock. A successful response with no event gives a
     * success holding null.
     */
    suspend fun getLastEventHistoryByLock(
        deviceId: String
    ): Result<LockEvent?> = wrappedRestResponse {
        proxyCloudModule.getLastEventHistoryByLock(deviceId)
    }.map {
        it.event
    }

    /**
     * Packs all settings into one UpdateDeviceSettingsRequest. On success the result holds a fixed
     * message, not server data.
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
    ): Result<String> =
        wrappedRestResponse {
            proxyCloudModule.updateDeviceSettings(
                deviceId,
                UpdateDeviceSettingsRequest(
                    autoLockEnabled,
                    autoLockTime,
                    buzzerEnabled,
                    firmwareVersion,
                    secureMode,
                    secureModeSettings,
                    secureModeUserTypes,
                    deviceName,
                    updatedAt
                )
            )
        }.map {
            "Update Device Setting Successfully"
        }

    /**
     * Sends status, battery fields and updatedAt in an UpdateDeviceStateRequest. Success maps to a
     * fixed message.
     */
    override suspend fun sendDeviceStateToServer(
        deviceId: String,
        deviceStatus: Int?,
        batteryPercentage: Int?,
        batteryAlarm: Int?,
        updatedAt: String,
        globalIndex: Int?
    ): Result<String> =
        wrappedRestResponse {
            proxyCloudModule.updateDeviceState(
                deviceId,
                UpdateDeviceStateRequest(
                    deviceStatus,
                    batteryPercentage,
                    batteryAlarm,
                    updatedAt
                )
            )
        }.map {
            "Update Device State Successfully"
        }

    override suspend fun sendEventLogToServer(
        deviceId: String?,
        events: List<FeatureFlagPanelUiEvent>
    ): Result<Boolean> = wrappedRestResponse {
        // A null deviceId skips the lookup, and a failed lookup also yields null, so in both cases
        // every event is sent.
        val lastEventHistory: LockEvent? = deviceId?.let {
            getLastEventHistoryByLock(it).getOrNull()
        }
        val bulkEvents: List<BulkEventModel> = (
            if (lastEventHistory != null) {
                // Keep only events the server does not have yet
                events.filter {
                    // An event passes if either its time in epoch seconds or its index is above
                    // the server's. For example, with a server timestamp of 1000 and index 5, a
                    // local event at 900 with index 6 is still sent. Missing server values count
                    // as 0.
                    val localTimestamp = it.dateTime().toInstant().epochSecond.toInt()
                    val newerTimestamp =
                        localTimestamp > (lastEventHistory.timestamp ?: 0)
                    val newerEvent =
                        it.eventIndex() > (lastEventHistory.eventIndex ?: 0)
                    val unsyncedEvent = newerTimestamp || newerEvent
                    unsyncedEvent
                }
            } else {
                events
            }
        ).map {
            // The cast throws if the sub type is of another kind.
            val uniteEventLogSubType = it.subType() as UniteEventLogSubType
            val userId =
                when (uniteEventLogSubType) {
                    // Egress lock and unlock events are sent without a user id.
                    UniteEventLogSubType.ActiveEgressLocked,
                    UniteEventLogSubType.ActiveEgressUnlocked -> null

                    else -> it.userId()
                }

            // A null deviceId becomes an empty string here and in the sync call below.
            BulkEventModel(
                userId,
                uniteEventLogSubType.toEventsString,
                it.eventIndex(),
                deviceId ?: "",
                it.dateTime().toInstant().epochSecond.toInt()
            )
        }
        proxyCloudModule
            .syncBulkEventHistory(
                deviceId ?: "",
                SyncBulkEventHistoryRequest(ArrayList(bulkEvents))
            )
    }.map {
        true
    }
}
