package com.elnorel.elnorel.data.repositories.android_contacts

import com.elnorel.elnorel.domain.model.Contact

/**
 * The device's contacts, for adding reservation guests: all of them (cached), or the lookup keys
 * of those whose name matches a query.
 */
interface ContactsRepository {
    var contacts: List<Contact>
    suspend fun searchLookupKeys(query: String): List<String>
    suspend fun getAllContacts(): List<Contact>
}
