/*
 * Wraps the native transaction engine in leaflib. beginTransaction starts a session from the
 * credentials. After that, readNextMessage returns outgoing packets, and processPacket feeds
 * incoming ones and maps the native state to a WlStatus. Native calls fill fixed-size buffers,
 * which are trimmed to the length they report.
 */
package com.galvavel.leafble

import api.BleCredentials

object WlTransaction {
    // Set when a UID is requested over NFC
    private var nfcUidMode = false

    external fun getState(): Int
    external fun getMetadata(metadata: ByteArray)
    external fun getTransactionCert(tc: ByteArray): Int
    external fun centralHandleMessage(msg: ByteArray, length: Int): Int
    external fun centralNextMessage(msg: ByteArray): Int
    external fun startTransaction(useNfc: Boolean, cp: ByteArray, cpLength: Int, kmd: ByteArray, dUid: ByteArray, clearSequence: Int)

    init {
        // Runs when the object is first used, so the library is loaded before any external
        // function is called.
        System.loadLibrary("leaflib")
    }

    // Returns the 4 metadata bytes, or an empty array when they are all zero
    fun readMetadata(): ByteArray {
        val metadata = ByteArray(4)
        getMetadata(metadata)

        val clearMetadata = byteArrayOf(0,0,0,0)
        if (metadata.contentEquals(clearMetadata)) {
            return byteArrayOf()
        }

        return metadata
    }

    fun readTransactionCert(): ByteArray {
        // Only the first size bytes are copied. For example, a reported size of 120 gives a
        // 120-byte array.
        val transactionCert = ByteArray(500)
        val size = getTransactionCert(transactionCert)
        return ByteArray(size) { i -> transactionCert[i] }
    }

    fun processPacket(packet: ByteArray): WlStatus {
        val reply = centralHandleMessage(packet, packet.size)
        // A negative reply ends processing with FAILED. The state is read only after a message was
        // handled.
        if (reply < 0) {
            return WlStatus.FAILED
        }

        val state = getState()
        when (state) {
            1 -> return WlStatus.AUTHENTICATED // Auth OK
            3 -> return WlStatus.COMPLETE // Transaction complete
            else -> return WlStatus.OK
        }
    }

    fun beginTransaction(useNfc: Boolean, credential: BleCredentials, clearSequence: Boolean, uidRequest: Boolean) {
        // True only when both flags are set. For example, useNfc false with uidRequest true gives
        // false.
        nfcUidMode = uidRequest && useNfc
        // clearSequence is passed to the native call as an int, 1 or 0.
        startTransaction(useNfc, credential.cp, credential.cp.size, credential.kmd, credential.dUid, if (clearSequence) 1 else 0)
    }

    fun readNextMessage(): Pair<WlStatus, ByteArray> {
        val message = ByteArray(400)

        val size = centralNextMessage(message)
        if (size == -1) {
            // Failed
            return Pair(WlStatus.FAILED, byteArrayOf())
        }
        if (size == 0) {
            // Transaction complete
            return Pair(WlStatus.COMPLETE, byteArrayOf())
        }

        // A size of 1 or more trims the 400-byte buffer. For example, 20 gives a 20-byte packet.
        val packet = ByteArray(size) { index -> message[index] }

        return Pair(WlStatus.OK, packet)
    }
}
