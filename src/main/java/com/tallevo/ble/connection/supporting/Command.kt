/*
 * Defines the closed set of operations a caller can request from a lock over the BLE connection,
 * each as a singleton object when it carries no data or as a class holding its arguments. Because
 * the class is sealed, a when expression over Command can be exhaustive without an else branch.
 * Commands that act on a single credential implement CredentialProvider and expose it as the
 * overridden credential property. ReSync also implements CommandWrapper, so it carries an inner
 * command alongside its own operation list.
 */
package com.tallevo.ble.connection.supporting

import androidx.annotation.Keep
import analytics.pairs.UnitHolder
import com.tallevo.ble.configurators.Parameter
import com.tallevo.ble.connection.TimeZoneOffsets
import com.tallevo.model.credentials.Credential
import com.tallevo.model.credentials.MasterCodeCredential
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.model.supporting.position.DoorPosition
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.proto.JovianOtaProtocol
import java.nio.ByteBuffer

sealed class Command {
    object NoOp : Command()
    object GetNumLockEvents : Command()
    object GetLockEvent : Command()
    object GetStatus : Command()
    object TurnOffAutoLock : Command()
    object Lock : Command()
    object Unlock : Command()
    object Unlatch : Command()
    class GetTelemetry(val value: String) : Command()
    class SetRTC(val time: Long) : Command()
    class AdjustTimeZone(val timeZoneOffsets: TimeZoneOffsets) : Command()
    /**
     * The credential is exposed through the CredentialProvider interface, so code can read it
     * without knowing which of the credential commands it holds.
     */
    class CommitCredential(override val credential: Credential) : Command(), CredentialProvider
    class SetCredential(override val credential: Credential) : Command(), CredentialProvider
    class SetMasterCodeCredential(val masterCodeCredential: MasterCodeCredential) : Command()
    class CommitMasterCodeCredential(val masterCodeCredential: MasterCodeCredential) : Command()
    class ScheduleMasterCodeCredential(val masterCodeCredential: MasterCodeCredential) : Command()
    class GetMasterCode(val slot: Int) : Command()
    class SetCredentialSchedule(override val credential: Credential) : Command(), CredentialProvider
    class DeleteCredential(override val credential: Credential) : Command(), CredentialProvider
    object DeleteAllPinCredentials : Command()
    @Keep
    class CommitEntryCode(override val credential: Credential) : Command(), CredentialProvider
    @Keep
    class SetEntryCode(override val credential: Credential) : Command(), CredentialProvider
    @Keep
    class SetEntryCodeSchedule(override val credential: Credential) : Command(), CredentialProvider
    @Keep
    class DeleteEntryCode(override val credential: Credential) : Command(), CredentialProvider
    @Keep
    object DeleteAllEntryCodes : Command()
    /**
     * As a data class, two instances with the same param and value are equal; plain classes such
     * as SetSetting compare by identity instead.
     */
    data class SendSetParam(val param: String, val value: Int) : Command()
    data class SendSetParamAndWait(val param: String, val value: Int) : Command()
    class GetSetting(val parameter: Parameter<*>) : Command()
    class GetDoorState(val parameter: Parameter<*>) : Command()
    class SetSetting(val parameter: Parameter<*>) : Command()
    class SetSettingBackgroundSync(val name: String, val value: Long) : Command()
    object GetAutoLockDuration : Command()
    data class SetAutoLockDuration(val autoLockDuration: Int) : Command()
    /**
     * The byte array is stored by reference, so later changes to the caller's array show through
     * this command.
     */
    class WriteHandshakeKey(val bytes: ByteArray, val slot: Int) : Command()
    class DeleteHandshakeKey(val slot: Int) : Command()
    /**
     * The bound T : Any makes the payload non-null.
     */
    class LoopBack<T : Any>(val value: T) : Command()
    data class FactoryResetDefault(val factoryResetParam: Int) : Command()
    class CalibrateMagnetometer(val lockPosition: LockPosition, val doorPosition: DoorPosition, val manual: Boolean) : Command()
    class SendZWaveCommand(val zWaveCommand: Int) : Command()
    /**
     * The password may be null, while the ssid is always required.
     */
    class SendWifiCredentials(val ssid: String, val password: String?, val lockCapabilitiesResponse: LockCapabilitiesResponse) : Command()
    object SendGetUnityHostLockInfo : Command()
    object ResetMagnetometer : Command()
    object CommitMagnetometerCalibration: Command()
    object GetModuleInfo : Command()
    object UnityHostFactoryReset : Command()
    object GetExternalModuleSerialNumber : Command()
    object SendUnityFwVersionsCommand : Command()
    /**
     * Equality uses ByteBuffer.equals, which compares only the bytes between position and limit,
     * so reading the payload changes whether two commands are equal.
     */
    data class sendJovianCommandWithBytePayload(val protocolCommand: JovianOtaProtocol.Commands, val payload: ByteBuffer): Command()
    data class sendJovianCommandAndWait(val protocolCommand: JovianOtaProtocol.Commands): Command()
    data class sendJovianPayload(val payload: ByteBuffer): Command()
    object DisableHomeKitAdvertising : Command()

    /**
     * With no arguments, it requests all five operations in declaration order. It then wraps a
     * LoopBack that holds UnitHolder.INSTANCE.
     */
    class ReSync(
        internal val operations: Array<ReSyncOperation> = ReSyncOperation.values(),
        override val command: Command = LoopBack(UnitHolder.INSTANCE)
    ) : CommandWrapper, Command() {
        // Declaration order fixes the order of the default operations array built by values().
        enum class ReSyncOperation {
            OFFLINE_KEYS, CREDENTIALS, TIME, UNITY_HOST_LOCK_INFO, OFFLINE_EVENTS
        }
    }

    private companion object {
        private val TAG = Command::class.java.simpleName
    }
}
