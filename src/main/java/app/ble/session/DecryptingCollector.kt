/*
 * Wraps a downstream collector so that successful byte results are decrypted with the secure
 * channel's cipher before they are passed on.
 */
package app.ble.session

import codec.toHexCsv
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger2

class DecryptingCollector(
    private val upstream: FlowCollector<Result<ByteArray>>,
    private val secureChannel: SecureBlePeripheral
) : FlowCollector<Result<ByteArray>> {
    /**
     * Failures are forwarded unchanged. A success is decrypted with secureChannel.id and wrapped
     * again, with hex logs of both forms at verbose level.
     */
    override suspend fun emit(value: Result<ByteArray>) {
        val decryptedValue: Result<ByteArray>

        if (value.isSuccess) {
            val encryptedBytes = value.getOrThrow()
            Logger2.forest.verbose("Bytes before decrypt: ${encryptedBytes.toHexCsv()}")
            val plainBytes = secureChannel.secureChannelEncryptor.decrypt(secureChannel.id, encryptedBytes)
            Logger2.forest.verbose("Bytes after decrypt: ${plainBytes.toHexCsv()}")
            decryptedValue = Result.success(plainBytes)
        } else {
            decryptedValue = value
        }
        upstream.emit(decryptedValue)
    }
}
