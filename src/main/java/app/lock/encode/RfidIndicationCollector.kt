/*
 * Turns each BLE indication result into an RFID card encoding answer, sends every answer that
 * carries a status to the producer channel, and resumes a waiting continuation once. Each emitted
 * value is decoded with the source's lock model and checked for a status. It is then either sent
 * downstream or handled as a failure. The resumed flag is kept across emits, so only the first
 * final status or the first failure completes the caller.
 */
package app.lock.encode

import x0.StatusHolder
import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity
import u3.ConnectivityError
import u3.GeneralError
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import lockdata.toLockData
import logging.Logger2

class RfidIndicationCollector(
    scope: CoroutineScope,
    val source: LockCommandFlowSource,
    val resultChannelHolder: ProducerScope<Any?>,
    val continuation: Continuation<Any?>,
) : FlowCollector<Any?> {
    /**
     * Set before the first resume, so later final statuses or failures never resume the
     * continuation a second time.
     */
    private var resumed = false

    override suspend fun emit(value: Any?) {
        val charData = value  as Result<ByteArray?>

        Logger2.forest.debug("After received indication: $charData")

        // A null payload and a decode exception both become a failure here, because runCatching
        // also catches the NullPointerException thrown by !!.
        val decodeResult = charData.fold({
            runCatching {
                source.lockModel.toLockData(it!!).toEncodingResult()
            }
        }, {
            Result.failure(it ?: GeneralError.create("No exception found"))
        })

        val resultOnSuccess = decodeResult.fold({
            Logger2.forest.debug("Encode result channel, after decoded: $it")

            // A decoded value that is not a StatusHolder, or whose status is null, is reported as
            // the BLE device being unreachable.
            val status = (it as? StatusHolder)?.status()

            if (status != null) {
                Result.success(status to it)
            } else {
                Result.failure(ConnectivityError.deviceUnreachable(DeviceConnectivity.BLE))
            }
        }, {
            Result.failure(it ?: GeneralError.create("No exception found"))
        })

        resultOnSuccess.onSuccess {
            val (status, result) = it

            // Every status, including ones that are not final, is sent to the channel before the
            // final-status check below.
            resultChannelHolder.channel.send(Result.success(result))

            Logger2.forest.verbose("Encode result channel, resuming: $status")

            // Only the first final status or failure completes the waiting caller; others keep
            // listening.
            when (status) {
                RFIDCardEncodingStatus.SUCCESS,
                RFIDCardEncodingStatus.TIMEOUT_ERROR -> if (!resumed) {
                    resumed = true
                    continuation.resumeWith(Result.success(Result.success(status)))
                }
                else -> {}
            }

        }.onFailure{
            Logger2.forest.debug("After received indication, failed: $it")

            it?.let {
                if (resumed) return@onFailure
                resumed = true
                continuation.resumeWith(Result.success(Result.failure<RFIDCardEncodingStatus>(it)))
            }

            return@onFailure
        }
    }
}
