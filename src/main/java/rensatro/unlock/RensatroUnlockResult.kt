/*
 * Pairs a reader serial with its transaction certificate, both as hex strings.
 */
package rensatro.unlock

data class RensatroUnlockResult(
    val readerSerialHex: String,
    val transactionCertificateHex: String,
)
