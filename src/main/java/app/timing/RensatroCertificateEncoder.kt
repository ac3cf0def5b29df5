/*
 * Packages a reader serial and a transaction certificate into an unlock result, hex-encoding the
 * certificate as lowercase pairs; an empty certificate yields a failure instead.
 */
package app.timing

import com.galvavel.leafble.WlTransaction
import java.util.Locale
import rensatro.unlock.RensatroUnlockResult

object RensatroCertificateEncoder {

    /**
     * Takes the certificate from WlTransaction.readTransactionCert() and applies the same checks
     * as buildResult.
     */
    fun buildFromSerial(readerSerialHex: String): Result<RensatroUnlockResult> =
        buildResult(readerSerialHex, WlTransaction.readTransactionCert())

    fun ByteArray.certificateToHex(): String =
        joinToString(separator = "") { b -> byteToHex(b) }

    fun buildResult(
        readerSerialHex: String,
        transactionCertificate: ByteArray,
    ): Result<RensatroUnlockResult> {
        if (transactionCertificate.isEmpty()) {
            return Result.failure(
                IllegalStateException("RensaTro transaction certificate missing or empty"),
            )
        }
        return Result.success(
            RensatroUnlockResult(
                readerSerialHex = readerSerialHex,
                transactionCertificateHex = transactionCertificate.certificateToHex(),
            ),
        )
    }

    private fun byteToHex(b: Byte): CharSequence {
        // Unlike RensatroBleCrypto.bytesToHex, this emits lowercase, so byte -1 becomes "ff" after
        // masking.
        return String.format(Locale.US, "%02x", b.toInt() and 0xFF)
    }
}
