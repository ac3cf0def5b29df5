/*
 * Turns each BLE indication into a decoded encoding result, forwards it to a producer channel and
 * resumes a waiting continuation once a terminal outcome is known. Each emission runs three
 * stages: decode the bytes through the session's lock model, pull an RFIDCardEncodingStatus out of
 * the decoded value, then act on that status. A decoded value with a status is always sent to
 * channelSource. SUCCESS, TIMEOUT_ERROR or any failure resumes responseChannel. The resumed flag
 * is the only state kept across emissions, and it ensures the continuation is resumed at most
 * once.
 */
package app.lock.encode

import com.assaabloy.smartdevicekit.shared.entities.locks.core.rfid.RFIDCardEncodingStatus
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity
import e3.RfidEncodeResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import lockdata.toLockData
import logging.Logger2
import u3.ConnectivityError
import u3.GeneralError

public class IndicationCollector(
    scope: CoroutineScope,
    public val session: LockSession,
    public val channelSource: ProducerScope<Any?>,
    public val responseChannel: Continuation<Any?>
) : FlowCollector<Result<ByteArray?>> {
    /**
     * Set on the first resume; later emissions are still decoded and forwarded, but they no longer
     * touch the continuation.
     */
    private var resumed: Boolean = false

    override suspend fun emit(result: Result<ByteArray?>) {
        Logger2.forest.debug("After received indication: ${result}")
        // Runs inside session.run so that model is the session's LockSpec. A null payload in a
        // successful result throws at the !! and is caught as a failure. A failed input with no
        // exception gets a generic error.
        val decodedData: Result<Any> = session.run {
            when {
                result.isSuccess -> {
                    try {
                        val decoded: Any = model.toLockData(result.getOrThrow()!!).toEncodingResult()
                        return@run Result.success(decoded)
                    } catch (th: Throwable) {
                        return@run Result.failure(th)
                    }
                }

                else -> {
                    return@run Result.failure(
                        result.exceptionOrNull() ?: GeneralError.FACTORY.otherError(
                            "No exception found"
                        )
                    )
                }
            }
        }

        val statusMap: Result<Pair<RFIDCardEncodingStatus, Any>?> = when {
            decodedData.isSuccess -> {
                val raw: Any = decodedData.getOrThrow()
                Logger2.forest.debug("Encode result channel, after decoded: ${raw}")
                // A decoded value that is not an RfidEncodeResult, or has no status, yields null
                // here and becomes a BLE device-unreachable failure.
                val status: RFIDCardEncodingStatus? =
                    (raw as? RfidEncodeResult)?.status

                var local: Result<Pair<RFIDCardEncodingStatus, Any>?>? = null
                when (status) {
                    null -> {
                        local = Result.failure(
                            ConnectivityError.deviceUnreachable(
                                DeviceConnectivity.BLE
                            )
                        )
                    }

                    else -> {
                        local = Result.success((status to raw))
                    }
                }

                local
            }

            else -> {
                Result.failure(
                    decodedData.exceptionOrNull()
                        ?: GeneralError.FACTORY.otherError("No exception found")
                )
            }
        }


        // A successful statusMap always holds a non-null pair, because local is only ever set to a
        // failure or to a status/value pair.
        if (statusMap.isSuccess) {
            val indication: Pair<RFIDCardEncodingStatus, Any>? = statusMap.getOrThrow()
            if (indication != null) {
                val status: RFIDCardEncodingStatus = indication.first
                val decoded: Any = indication.second

                // Continue prompt to client side as data flow
                channelSource.channel.send(Result.success(decoded))

                // Continue propagation chain
                Logger2.forest.info("Encode result channel, resuming: ${status}")
                // Any other status is forwarded to the channel but leaves the continuation
                // suspended, so the caller keeps waiting for a later indication.
                when (status) {
                    RFIDCardEncodingStatus.SUCCESS, RFIDCardEncodingStatus.TIMEOUT_ERROR -> {
                        // The outer success resumes normally and the inner Result carries the
                        // outcome. A continuation resumes once, so only the first terminal status
                        // or failure is delivered.
                        if (!resumed) {
                            resumed = true
                            responseChannel.resumeWith(Result.success(Result.success(status)))
                        }
                    }

                    else -> {
                    }
                }
            }
        } else {
            val throwable: Throwable? = statusMap.exceptionOrNull()
            if (throwable == null) {
                return
            }
            Logger2.forest.debug("After received indication, failed: ${throwable}")
            // Failures are not sent to channelSource; they reach the caller only here, wrapped in
            // a successful outer Result just like terminal statuses.
            if (!resumed) {
                resumed = true
                responseChannel.resumeWith(Result.success(Result.failure<RFIDCardEncodingStatus>(throwable)))
            }
        }
    }
}
