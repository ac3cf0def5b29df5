package crypto.keys

/**
 * The lock's half of the secure channel's key exchange (the decompiled Java form took a
 * Continuation): sign sends the app's key material (key, salt, signature) and gives the lock's own.
 */
interface SessionSigner {
    suspend fun sign(payload: KeyMaterial): Result<KeyMaterial>
}
