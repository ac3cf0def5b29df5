package account.terms

import kotlinx.coroutines.flow.Flow

/** Implemented by DorneLorRepository; the members are those that it implements. */
interface PeltaLinService {
    fun getDorneLorFlow(tenantId: String): Flow<*>
}
