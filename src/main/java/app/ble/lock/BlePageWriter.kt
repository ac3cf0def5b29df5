/*
 * Writes an access-code page to a BLE peripheral as encrypted commands on one write
 * characteristic. writeCommandPacket runs the whole job through executeLambda, starting
 * setAccessCodeUntilEndPage at offset 0 with the page's base64 signature. That method sends
 * 220-byte chunks, each tagged with the page index and its byte offset, and recurses on the rest.
 * After the last chunk succeeds, the signature is sent to finalize the page, and any failed chunk
 * stops the chain.
 */
package app.ble.lock

import app.accesscode2.AccessCodePage
import commands.AccessCodeRequest
import commands.WriteAccessCodePageRequest
import commands.WriteAccessCodeRequest
import ble.uuid.BleCharacteristic
import kotlinx.coroutines.delay
import logging.Logger2
import app.ble.session.SecureBlePeripheral
import schedule2.PageChunk
import codec.toBase64

/**
 * BLE page writer implementation.
 * Writes access code pages to BLE devices in chunks and finalizes them with a digital signature.
 */
class BlePageWriter(
    private val blePeripheral: SecureBlePeripheral,
    private val writeCharacteristic: BleCharacteristic,
    private val commandBuilder: CommandBuilder
) {

    /**
     * Sends the digital signature for the page; on failure waits 10 seconds and retries once.
     */
    suspend fun finalizeAccessCodePageWrite(index: Int, digitalSignature: String): Result<Unit> {
        // The request is encoded and encrypted for this peripheral's id inside a lambda handed to
        // sendEncryptedCommand.
        val result = blePeripheral.sendEncryptedCommand({
            commandBuilder.encryptor.encrypt(
                blePeripheral.peripheral.id,
                WriteAccessCodeRequest(index, digitalSignature).encode()
            )
        }, writeCharacteristic)
        result.onSuccess {
            Logger2.forest.verbose("finalizeAccessCodePageWrite success")
        }
        // A null exception means success, so the first result is returned as is; only a failure
        // reaches the retry, whose result is returned whatever it is.
        if (result.exceptionOrNull() == null) {
            return result
        }
        Logger2.forest.debug("finalizeAccessCodePageWrite error, delay 10000 seconds then retry")
        delay(10000L)
        Logger2.forest.debug("Retry finalizeAccessCodePageWrite after delay")
        return blePeripheral.sendEncryptedCommand({
            commandBuilder.encryptor.encrypt(
                blePeripheral.peripheral.id,
                WriteAccessCodeRequest(index, digitalSignature).encode()
            )
        }, writeCharacteristic)
    }

    /**
     * Writes the access code in chunks of at most 220 bytes, calling itself for the rest,
     * and finalizes the page after the last chunk.
     */
    suspend fun setAccessCodeUntilEndPage(
        index: Int,
        accessCode: ByteArray,
        startIndex: Int,
        digitalSignature: String
    ): Result<Unit> {
        Logger2.forest.verbose("setAccessCodeUntilEndPage: $index $startIndex")
        // Recursion only happens when more than 220 bytes remain, so this failure comes only from
        // an empty page passed in by the caller.
        if (accessCode.isEmpty()) {
            return Result.failure(Exception("BleError.InvalidDataError"))
        }
        // Example: 500 bytes go out as 220 at offset 0, 220 at offset 220, then the last 60 at
        // offset 440, after which the page is finalized.
        val isLastChunk = accessCode.size <= 220
        val chunkBytes = if (isLastChunk) accessCode else accessCode.copyOfRange(0, 220)
        val pageChunk = PageChunk(index, startIndex, chunkBytes)
        val result = blePeripheral.sendEncryptedCommand({
            commandBuilder.encryptor.encrypt(
                blePeripheral.peripheral.id,
                WriteAccessCodePageRequest(pageChunk).encode()
            )
        }, writeCharacteristic)
        // A failed chunk is returned at once, so neither later chunks nor the signature are sent.
        if (!result.isSuccess) {
            return result
        }
        return if (isLastChunk) {
            finalizeAccessCodePageWrite(index, digitalSignature)
        } else {
            setAccessCodeUntilEndPage(
                index,
                accessCode.copyOfRange(220, accessCode.size),
                startIndex + 220,
                digitalSignature
            )
        }
    }

    suspend fun writeAccessCode(index: Int): Result<Unit> =
        blePeripheral.sendEncryptedCommand({
            commandBuilder.encryptor.encrypt(
                blePeripheral.peripheral.id,
                AccessCodeRequest(index).encode()
            )
        }, writeCharacteristic)

    suspend fun writeCommandPacket(accessCodePage: AccessCodePage): Result<Unit> =
        blePeripheral.executeLambda {
            setAccessCodeUntilEndPage(
                accessCodePage.getIndex().toInt(),
                accessCodePage.getData(),
                0,
                accessCodePage.getSignature().toBase64()
            )
        }
}
