/*
 * Turns a Channel into a LockIdentity by choosing a concrete lock holder from the LockSpec carried
 * in BLE advertising data. createDevice reads the model and hands recognised BLE channels to
 * buildDevice; other channels fall back to an UnavailableLockIdentity keyed by peripheral id.
 * buildDevice casts the channel to the model's BLE type and wraps it in one ChannelRef, and every
 * feature object it constructs gets a lambda that reads that reference. createPlaceholder builds
 * the same holder types from only an id, DeviceType.LOCK and nulls, so a lock can be represented
 * before any channel exists. The Bluetooth manager feeds only BluetoothCache, while the security
 * store, access-code repository and verifier are used only for LockModels.UNITE.
 */
package app.lock.adapter

import android.bluetooth.BluetoothManager
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import app.aura.PersistedStateCompositedAuraLock
import app.keys.LockDevice as AuraBleChannel
import app.ble.session.BlePeripheralBase
import app.cache.BluetoothCache
import app.cache.CacheAuthorizer
import app.cache.CacheCleaner
import app.cache.CacheEvictor
import app.cache.CacheFlusher
import app.cache.CacheLoader
import app.cache.CacheRefresher
import app.cache.CacheSyncer
import app.cache.CacheWriter
import app.cache.SecureCache
import app.channel.BleChannel
import app.channel.Channel
import app.credential.CredentialFeature
import app.credential.CredentialListFeature
import app.device.ble.DeviceAccessFlow as CredentialProvisioning
import app.device.session.DeviceSession
import app.diagnostics.DiagnosticsFeature
import app.events.EventHistory
import app.events.EventLogFeature
import app.lock4.PersistedStateCompositedHaloFingerprintLock
import lock.device.SmartLockDevice as HaloFingerprintBleChannel
import ble2.SmartLockDevice as HaloKeypadBleChannel
import app.lock7.PersistedLockState
import app.lock6.SmartLock2 as HaloTouchscreenBleChannel
import app.holder.ChannelRef
import app.lock.device.LockShareHolder
import app.lock.state.PersistedStateCompositedHaloKeypadLock
import app.notification.AdvertisingData as LockStatus
import device.LockShareAdvertisement as LockAdvertisingData
import app.notification.LockIdentity
import app.device.BleDeviceStateSession as PinCodeCreation
import app.device.BleDeviceAccessSession as PinCodeUpdate
import app.schedule.ScheduleFeature
import app.schedule.ScheduleReader
import app.schedule.ScheduleWriter
import security.SecurityStore
import app.settings.DisplaySettings
import app.settings.SettingsExport
import app.settings.SettingsFeature
import app.settings.SettingsMigration
import app.settings.SettingsReader
import app.settings.SettingsReset
import app.settings.SettingsSync
import app.settings.SettingsWriter
import app.unavailable.UnavailableLockIdentity
import app.ble.lock.LockSession as UniteBleChannel
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance

/**
 * The dependencies are held for the factory's lifetime. session and channelConfig are nullable:
 * when either is null, buildDevice yields null for LockModels.UNITE, and the other models are
 * unaffected.
 */
class LockDeviceFactory constructor(
    private val bluetoothManager: BluetoothManager,
    private val securityStore: SecurityStore,
    private val session: AccessCodeRepository?,
    private val channelConfig: AccessVerifier?,
) : LockFactory {

    /**
     * buildDevice's result is returned directly, so a model buildDevice does not handle, or a
     * LockModels.UNITE channel without session or channelConfig, yields null rather than an
     * UnavailableLockIdentity, even though such a channel has a peripheral id.
     */
    override fun createDevice(channel: Channel): LockIdentity? {
        // Anything that is not a BleChannel has no advertising data to read a model from, so it
        // falls through to the unavailable identity (or to null, below, when it has no id).
        val bleChannel = if (channel is BleChannel) channel else null
        // The safe cast turns missing advertising data, or data of any other type, into null
        // instead of throwing.
        val adv = bleChannel?.advertisingData() as? LockAdvertisingData
        // A null spec sends even a channel with LockAdvertisingData to the fallback below.
        val model = adv?.lockSpec()
        if (bleChannel != null && model != null) {
            // The LockShareHolder from buildDevice is returned as a LockIdentity, so each holder
            // type built there is usable wherever a LockIdentity is expected.
            return buildDevice(bleChannel, model)
        }
        // Reached for non-BLE channels and for BLE channels whose advertising data is not
        // LockAdvertisingData or carries no model. Only a BlePeripheralBase has a peripheral id;
        // any other channel gives null.
        return (channel as? BlePeripheralBase)?.let { UnavailableLockIdentity(it.peripheral.id) }
    }

    /**
     * Built from the id alone, the same way createDevice builds its fallback for peripherals whose
     * model it cannot read.
     */
    override fun createUnavailable(deviceId: String): LockIdentity =
        UnavailableLockIdentity(deviceId)

    /**
     * For each of the five listed models this builds the same holder class that buildDevice picks,
     * but with no channel: the flow is empty and every other slot is null. Any other model returns
     * null, as it does in buildDevice.
     */
    override fun createPlaceholder(deviceId: String, model: LockSpec): LockShareHolder? {
        return when (model) {
            // The 20 nulls match the 20 arguments that buildDevice passes after the flow: the
            // initial LockStatus, the ChannelRef, a null and 17 feature objects. A placeholder
            // therefore has no status, no reference and no features. The HALO_KEYPAD and
            // HALO_FINGERPRINT branches use the same count.
            LockModels.AURA -> PersistedStateCompositedAuraLock(
                deviceId, DeviceType.LOCK, emptyFlow<Nothing>(),
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
            )
            LockModels.HALO_KEYPAD -> PersistedStateCompositedHaloKeypadLock(
                deviceId, DeviceType.LOCK, emptyFlow<Nothing>(),
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
            )
            // This branch has 21 nulls, one more than the other HALO_* branches, to cover the
            // DisplaySettings argument that buildDevice adds for this model.
            LockModels.HALO_TOUCHSCREEN -> PersistedLockState(
                deviceId, DeviceType.LOCK, emptyFlow<Nothing>(),
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null,
            )
            LockModels.HALO_FINGERPRINT -> PersistedStateCompositedHaloFingerprintLock(
                deviceId, DeviceType.LOCK, emptyFlow<Nothing>(),
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
            )
            // There is no flow argument here. The 23 nulls fill the places where buildDevice
            // passes the ChannelRef and the 22 objects after it, including session and
            // securityStore.
            LockModels.UNITE -> DeviceSession(
                deviceId, DeviceType.LOCK,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null,
            )
            else -> null
        }
    }

    // Every feature reads the channel lazily through the shared reference.
    private fun buildDevice(channel: BleChannel, model: LockSpec): LockShareHolder? {
        // Each branch casts the channel twice: to the model-specific BLE type for the ChannelRef,
        // and to BlePeripheralBase for the id. If the advertised model does not match the
        // channel's class, either cast throws ClassCastException rather than returning null.
        when (model) {
            LockModels.AURA -> {
                // The ref is created before the holder because every feature lambda captures it. A
                // new ref is made on each call, so two devices built from one channel do not share
                // a ref.
                val ref = ChannelRef(channel as AuraBleChannel)
                // The status flow keeps only LockStatus emissions. The initial status is null when
                // the current advertising data is not a LockStatus. The sixth argument is null
                // here and in every other non-UNITE branch.
                return PersistedStateCompositedAuraLock(
                    (channel as BlePeripheralBase).peripheral.id,
                    DeviceType.LOCK,
                    channel.flow().filterIsInstance(LockStatus::class),
                    channel.advertisingData() as? LockStatus,
                    ref,
                    null,
                    CacheRefresher { ref.channel },
                    CacheWriter { ref.channel },
                    CacheSyncer { ref.channel },
                    CacheFlusher { ref.channel },
                    SettingsFeature { ref.channel },
                    CredentialFeature { ref.channel },
                    ScheduleFeature { ref.channel },
                    ScheduleWriter { ref.channel },
                    ScheduleReader { ref.channel },
                    DiagnosticsFeature { ref.channel },
                    CacheAuthorizer { ref.channel },
                    SettingsReader { ref.channel },
                    SettingsWriter { ref.channel },
                    SettingsSync { ref.channel },
                    EventLogFeature { ref.channel },
                    SettingsReset { ref.channel },
                    BluetoothCache(bluetoothManager) { ref.channel },
                )
            }
            // Same argument order and feature set as the LockModels.AURA branch; only the channel
            // type and the holder class differ.
            LockModels.HALO_KEYPAD -> {
                val ref = ChannelRef(channel as HaloKeypadBleChannel)
                return PersistedStateCompositedHaloKeypadLock(
                    (channel as BlePeripheralBase).peripheral.id,
                    DeviceType.LOCK,
                    channel.flow().filterIsInstance(LockStatus::class),
                    channel.advertisingData() as? LockStatus,
                    ref,
                    null,
                    CacheRefresher { ref.channel },
                    CacheWriter { ref.channel },
                    CacheSyncer { ref.channel },
                    CacheFlusher { ref.channel },
                    SettingsFeature { ref.channel },
                    CredentialFeature { ref.channel },
                    ScheduleFeature { ref.channel },
                    ScheduleWriter { ref.channel },
                    ScheduleReader { ref.channel },
                    DiagnosticsFeature { ref.channel },
                    CacheAuthorizer { ref.channel },
                    SettingsReader { ref.channel },
                    SettingsWriter { ref.channel },
                    SettingsSync { ref.channel },
                    EventLogFeature { ref.channel },
                    SettingsReset { ref.channel },
                    BluetoothCache(bluetoothManager) { ref.channel },
                )
            }
            // This is the only model whose holder takes DisplaySettings, appended after
            // BluetoothCache, so this holder has one more argument than the other HALO_* holders.
            LockModels.HALO_TOUCHSCREEN -> {
                val ref = ChannelRef(channel as HaloTouchscreenBleChannel)
                return PersistedLockState(
                    (channel as BlePeripheralBase).peripheral.id,
                    DeviceType.LOCK,
                    channel.flow().filterIsInstance(LockStatus::class),
                    channel.advertisingData() as? LockStatus,
                    ref,
                    null,
                    CacheRefresher { ref.channel },
                    CacheWriter { ref.channel },
                    CacheSyncer { ref.channel },
                    CacheFlusher { ref.channel },
                    SettingsFeature { ref.channel },
                    CredentialFeature { ref.channel },
                    ScheduleFeature { ref.channel },
                    ScheduleWriter { ref.channel },
                    ScheduleReader { ref.channel },
                    DiagnosticsFeature { ref.channel },
                    CacheAuthorizer { ref.channel },
                    SettingsReader { ref.channel },
                    SettingsWriter { ref.channel },
                    SettingsSync { ref.channel },
                    EventLogFeature { ref.channel },
                    SettingsReset { ref.channel },
                    BluetoothCache(bluetoothManager) { ref.channel },
                    DisplaySettings { ref.channel },
                )
            }
            // Wiring identical to the LockModels.HALO_KEYPAD branch, with the fingerprint channel
            // type and holder class.
            LockModels.HALO_FINGERPRINT -> {
                val ref = ChannelRef(channel as HaloFingerprintBleChannel)
                return PersistedStateCompositedHaloFingerprintLock(
                    (channel as BlePeripheralBase).peripheral.id,
                    DeviceType.LOCK,
                    channel.flow().filterIsInstance(LockStatus::class),
                    channel.advertisingData() as? LockStatus,
                    ref,
                    null,
                    CacheRefresher { ref.channel },
                    CacheWriter { ref.channel },
                    CacheSyncer { ref.channel },
                    CacheFlusher { ref.channel },
                    SettingsFeature { ref.channel },
                    CredentialFeature { ref.channel },
                    ScheduleFeature { ref.channel },
                    ScheduleWriter { ref.channel },
                    ScheduleReader { ref.channel },
                    DiagnosticsFeature { ref.channel },
                    CacheAuthorizer { ref.channel },
                    SettingsReader { ref.channel },
                    SettingsWriter { ref.channel },
                    SettingsSync { ref.channel },
                    EventLogFeature { ref.channel },
                    SettingsReset { ref.channel },
                    BluetoothCache(bluetoothManager) { ref.channel },
                )
            }
            LockModels.UNITE -> {
                // Unite locks need both the access-code repository and the verifier.
                if (session == null) return null
                if (channelConfig == null) return null
                // Past both checks, session and channelConfig smart-cast to non-null for every use
                // below. The early returns above make createDevice return null for this channel.
                val ref = ChannelRef(channel as UniteBleChannel)
                // Kept in a local because the peripheral id is needed four times below: once by
                // the holder and once by each of the three access-flow objects.
                val peripheralBase = channel as BlePeripheralBase
                // Unlike the other branches, this holder gets no status flow or initial
                // advertising status and takes the ref as its third argument.
                // CredentialProvisioning, PinCodeCreation and PinCodeUpdate each receive the
                // security store, verifier, repository, peripheral id and two lambdas reading the
                // same ref. session and securityStore are also passed to the holder directly.
                return DeviceSession(
                    peripheralBase.peripheral.id,
                    DeviceType.LOCK,
                    ref,
                    CacheWriter { ref.channel },
                    CacheSyncer { ref.channel },
                    CacheFlusher { ref.channel },
                    CacheEvictor { ref.channel },
                    DiagnosticsFeature { ref.channel },
                    ScheduleReader { ref.channel },
                    ScheduleFeature { ref.channel },
                    ScheduleWriter { ref.channel },
                    CacheLoader { ref.channel },
                    CacheCleaner { ref.channel },
                    CredentialProvisioning(
                        securityStore,
                        channelConfig,
                        session,
                        peripheralBase.peripheral.id,
                        { ref.channel },
                        { ref.channel },
                    ),
                    SecureCache({ ref.channel }, securityStore),
                    EventHistory { ref.channel },
                    session,
                    securityStore,
                    SettingsMigration { ref.channel },
                    PinCodeCreation(
                        securityStore,
                        channelConfig,
                        session,
                        peripheralBase.peripheral.id,
                        { ref.channel },
                        { ref.channel },
                    ),
                    PinCodeUpdate(
                        securityStore,
                        channelConfig,
                        session,
                        peripheralBase.peripheral.id,
                        { ref.channel },
                        { ref.channel },
                    ),
                    SettingsSync { ref.channel },
                    CredentialListFeature { ref.channel },
                    SettingsReader { ref.channel },
                    SettingsExport { ref.channel },
                )
            }
            else -> return null
        }
    }
}
