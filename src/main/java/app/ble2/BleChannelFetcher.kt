/*
 * Adapts a BleChannel to the BleReader interface. On each read it calls getBleChannel, converts
 * every returned item to bytes, and maps any failure to a DKErrorV2.
 */
package app.ble2

import app.error2.mapResultToDKError
import ble.BleReader

class BleChannelFetcher(
    @JvmField val getBleChannel: () -> BleChannel
) : BleReader {
    override suspend fun read(
        serviceIdQualifier: Int,
        characteristicIdQualifier: Int
    ): Result<List<ByteArray>> {
        val r =
            getBleChannel().read(serviceIdQualifier, characteristicIdQualifier)
        val mappedResult =
            if (r.isSuccess) {
                // A throw from any toBytes call becomes a failure instead of escaping read.
                try {
                    val data =
                        r.getOrThrow()
                            .map { it.toBytes() }
                    Result.success(data)
                } catch (e: Throwable) {
                    Result.failure(e)
                }
            } else {
                // The non-null assertion holds because a Result that is not a success always
                // carries an exception.
                Result.failure(r.exceptionOrNull()!!)
            }
        return mappedResult.mapResultToDKError()
    }
}
