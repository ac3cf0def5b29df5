package com.assaabloy.smartdevicekit.preset.mf

import app.jalnoto.Lock2
import app.state.DeviceTimeProvider
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The kit's clock for the locks: the partner's [TimeProvider], or the time last given to [setTime]. */
class UniteSmartDeviceKitTimeProvider(private val timeProvider: TimeProvider) : DeviceTimeProvider {
    @Volatile
    private var time: Long? = null

    fun setTime(time: Long) {
        this.time = time
    }

    override fun currentTimeSeconds(deviceId: String): Long = time ?: timeProvider.time
}

/** The kit's known locks, each list narrowed to the Unite locks ([Lock2]) that the partner SDK drives. */
class LocksPublisher(locks: Flow<List<*>>) : Flow<List<Lock2>> by locks.map({ it.filterIsInstance<Lock2>() })

/** The steps of an access card's encoding. */
class AccessCardEncodingPublisher(steps: Flow<Result<RFIDEncodingStep>>) : Flow<Result<RFIDEncodingStep>> by steps

/** The steps of a central (block list) card's encoding. */
class CentralCardEncodingPublisher(steps: Flow<Result<RFIDEncodingStep>>) : Flow<Result<RFIDEncodingStep>> by steps

/** This result with its failure as the partner SDK's error ([errors.toUniteErrorResult]). */
@Suppress("UNCHECKED_CAST")
internal val <T> Result<T>.toUniteErrorResult: Result<T>
    get() = errors.toUniteErrorResult(this) as Result<T>
