package account.terms

import app.bmx.BmxContact

/** Implemented by AndroidContactsRepositoryImpl; the members are those that it implements. */
interface ReservationFilter {
    var contacts: List<BmxContact>
    suspend fun findLookupKeys(query: String): List<String>
    suspend fun getAllContacts(): List<BmxContact>
}
