/*
 * Wraps an input stream so that at most maxLength bytes can be read or skipped through it, and
 * counts the consumed bytes in bytesRead. Once the limit is reached, reads return -1 and skip
 * returns 0. readFully repeats the bulk read until the requested part of the buffer is filled.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import java.io.EOFException
import java.io.InputStream

internal open class LimitedInputStream(
    private val input: InputStream,
    private val maxLength: Long
) : InputStream() {
    var bytesRead = 0L
        private set

    private val remainBytes
        get() = maxLength - bytesRead

    override fun read(): Int {
        if (remainBytes == 0L) return -1
        return input.read().also { res ->
            if (res >= 0) bytesRead++
        }
    }

    fun readFully(buffer: ByteArray) {
        readFully(buffer, 0, buffer.size)
    }

    fun readFully(buffer: ByteArray, offset: Int, length: Int) {
        if (length < 0) throw IndexOutOfBoundsException()
        // This local bytesRead hides the property and counts only this call's progress.
        var bytesRead = 0
        while (bytesRead < length) {
            val read = read(buffer, offset + bytesRead, length - bytesRead)
            if (read < 0) {
                // Reaching the limit, or the end of the wrapped stream, before length bytes are
                // filled raises EOFException.
                throw EOFException()
            }
            bytesRead += read
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val remainBytes = remainBytes
        if (remainBytes == 0L) return -1
        // Caps the request at what is left. For example, with 10 bytes left and a length of 64, it
        // asks the wrapped stream for 10. A result of -1 or 0 leaves the count unchanged.
        return input.read(buffer, offset, length.coerceAtMost(remainBytes.toInt())).also { res ->
            if (res > 0) bytesRead += res
        }
    }

    /**
     * Closing this stream also closes the wrapped stream.
     */
    override fun close() {
        input.close()
    }

    override fun skip(byteCount: Long): Long {
        val remainBytes = remainBytes
        if (remainBytes == 0L) return 0
        return input.skip(byteCount.coerceAtMost(remainBytes)).also { res ->
            if (res > 0) bytesRead += res
        }
    }
}
