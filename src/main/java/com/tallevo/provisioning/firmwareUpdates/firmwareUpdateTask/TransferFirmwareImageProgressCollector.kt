/*
 * Turns a running count of sent bytes into a whole percentage and publishes a Transferring state
 * to the producer channel only when that percentage changes. The caller shares lastProgressPercent
 * across calls to hold the last reported value.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.tallevo.provisioning.firmwareUpdates.FirmwareUpdateState
import kotlinx.coroutines.channels.ProducerScope
import kotlin.jvm.internal.Ref

internal class TransferFirmwareImageProgressCollector(
    private val imageSize: Int,
    private val lastProgressPercent: Ref.ObjectRef<Int?>,
    private val channelFlow: ProducerScope<FirmwareUpdateState>
) : suspend (Int) -> Unit {
    override suspend fun invoke(value: Int) {
            // Integer division truncates: 995 bytes of a 1000-byte image gives 99, not 99.5. An
            // imageSize of 0 throws ArithmeticException.
            val progressPercent = (value * 100) / imageSize
            // A null last value forces the first report; send suspends while the channel's buffer
            // is full.
            if (lastProgressPercent.element == null || progressPercent != lastProgressPercent.element) {
                channelFlow.send(FirmwareUpdateState.Transferring(progressPercent, imageSize))
            }
            lastProgressPercent.element = progressPercent
        }
}
