package account.terms



/** Implemented by VirtualKeyRepository; the members are those that it implements. */
interface ReservationStore {
    suspend fun deleteKey(tenantId: String, keyId: String): Boolean
}
