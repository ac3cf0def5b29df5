/*
 * Groups the encrypted credential blob, kmd, device id and allowed reader serials for an unlock.
 */
package rensatro.unlock

data class RensatroUnlockContext(
    val encryptedCredentialBlob: String,
    val kmd: String,
    val gqlDeviceId: String,
    val allowedSerials: Set<String>,
)
