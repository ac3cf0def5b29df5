package operation

/** Reads a lock's state, decoded for its model. */
interface SecureDataOperation {
    suspend fun readSecureData(): Result<Any?>
}
