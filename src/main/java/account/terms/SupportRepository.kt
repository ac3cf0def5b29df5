package account.terms

import support.SupportQuestion
import support.SupportRequest

/** Implemented by SupportRepositoryImpl; the members are those that it implements. */
interface SupportRepository {
    suspend fun getSupportQuestions(): Result<List<SupportQuestion>>
    suspend fun saveSupportRequest(message: String)
    suspend fun getUserRequestList(): List<SupportRequest>
}
