/*
 * Loads the device's contacts from the Android contacts provider and caches them as a list sorted
 * by name. getAllContacts starts two queries as async children. One returns contact rows with
 * lookup key, name and thumbnail, which become a map keyed by lookup key. The other returns phone
 * and email data rows, which are written onto the Contact objects in that map. Each read helper
 * closes the cursor it consumes. searchLookupKeys is separate and returns only the lookup keys
 * that the provider's name filter matches.
 */
package com.elnorel.elnorel.data.repositories.android_contacts

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.elnorel.elnorel.domain.model.Contact
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class AndroidContactsRepositoryImpl(
    val context: Context
) : ContactsRepository {

    /**
     * Resolved on first use, so the context is only read when a query actually runs.
     */
    private val contentResolver: ContentResolver by lazy { context.contentResolver }

    /**
     * Cache filled by getAllContacts; while it stays empty, every call queries the provider again.
     */
    override var contacts: List<Contact> = emptyList()

    override suspend fun searchLookupKeys(query: String): List<String> {
        // The query is URI-encoded and appended as a path segment of the filter URI, so the
        // provider does the name matching.
        val nameFilterUri = Uri.withAppendedPath(
            ContactsContract.Contacts.CONTENT_FILTER_URI,
            Uri.encode(query)
        )

        val cursor = contentResolver.query(
            nameFilterUri,
            arrayOf(ContactsContract.Contacts.LOOKUP_KEY),
            null,
            null,
            null
        )

        val lookupKeys = ArrayList<String>()

        cursor?.apply {
            // On an empty cursor isLast is false and moveToNext fails, which ends the loop;
            // otherwise the loop stops after the last row. Column 0 is LOOKUP_KEY, the only
            // projected column.
            while (!isLast && moveToNext()) {
                lookupKeys.add(getString(0))
            }
        }

        cursor?.close()

        // A null cursor yields an empty list.
        return lookupKeys
    }

    /**
     * The local contacts map shadows the cached property, which is why the property is reached
     * through this.
     */
    @Suppress("NAME_SHADOWING")
    override suspend fun getAllContacts(): List<Contact> {
        if (contacts.isNotEmpty()) return contacts

        var contacts: Map<String, Contact> = emptyMap()

        coroutineScope {
            // Both queries are children of this scope, so a failure in either cancels the other
            // before the scope returns.
            val contactsCursor = async { queryContacts() }
            val dataCursor = async { queryData() }

            // Contacts are read in parallel with the data query; the data cursor is awaited first
            val contactsTemp = contactsCursor.await()?.let { cursor -> async { cursor.readContacts() } }
                ?: run { dataCursor.await()?.close(); return@coroutineScope }
            // If the contacts cursor was null, the data cursor has already been closed and the map
            // stays empty, so an empty list is cached. If reading contacts throws, the data cursor
            // is closed here before rethrowing, because readData would otherwise be the one to
            // close it.
            contacts = dataCursor.await()?.let { cursor ->
                val read = try {
                    contactsTemp.await()
                } catch (e: Throwable) {
                    cursor.close()
                    throw e
                }
                // readData returns the same map, with phone and email filled in on its Contact
                // objects.
                cursor.readData(read)
            } ?: return@coroutineScope
        }

        // Lookup keys are dropped as map keys here, but each Contact keeps its own lookupKey.
        this.contacts = contacts.values.sortedWith(NameComparator())

        return this.contacts
    }

    private fun queryContacts(): Cursor? {
        val contactsUri = ContactsContract.Contacts.CONTENT_URI
        val contactsProjection = arrayOf(
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
        )

        return contentResolver.query(
            contactsUri,
            contactsProjection,
            null,
            null,
            null
        )
    }

    private fun queryData(): Cursor? {
        val dataContentUri = ContactsContract.Data.CONTENT_URI
        val dataProjection = arrayOf(
            ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Email.ADDRESS
        )

        // The two placeholders take the phone and email item types, so no other data kinds are
        // returned.
        val selection = "${ContactsContract.Data.MIMETYPE} = ? OR ${ContactsContract.Data.MIMETYPE} = ?"
        val selectionArgs = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
        )

        return contentResolver.query(
            dataContentUri,
            dataProjection,
            selection,
            selectionArgs,
            null
        )
    }

    private fun Cursor.getStringColumn(name: String): String = getString(getColumnIndex(name))
    private fun Cursor.getNullableString(name: String): String? {
        val idx = getColumnIndex(name)
        // Checks for SQL NULL first, so absent values come back as Kotlin null.
        return if (isNull(idx)) null else getString(idx)
    }


    private fun Cursor.readContacts(): Map<String, Contact> {
        val contacts = mutableMapOf<String, Contact>()
        // Reading ends at the last row, and the cursor is closed below, so callers must not reuse
        // it.
        while (!isLast && moveToNext()) {
            val lookupKey = getStringColumn(ContactsContract.Contacts.LOOKUP_KEY)

            contacts[lookupKey] = Contact(
                lookupKey = lookupKey,
                displayName = getNullableString(ContactsContract.Contacts.DISPLAY_NAME) ?: "",
                photoThumbUri = getNullableString(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)
            )
        }
        close()
        return contacts
    }

    private fun Cursor.readData(contacts: Map<String, Contact>): Map<String, Contact> {
        while (!isLast && moveToNext()) {
            // Data rows whose lookup key has no contact row are skipped. A contact with several
            // phones or emails keeps the values from the last matching row read.
            contacts[getStringColumn(ContactsContract.Data.LOOKUP_KEY)]?.apply {
                when (getStringColumn(ContactsContract.Data.MIMETYPE)) {

                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                        displayPhoneNumber = getNullableString(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        normalizedPhoneNumber =
                            getNullableString(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)
                    }

                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                        email = getNullableString(ContactsContract.CommonDataKinds.Email.ADDRESS)
                    }
                }
            }
        }
        close()
        return contacts
    }


    /**
     * This orders contacts by display name.
     */
    private class NameComparator : Comparator<Contact> {
        /**
         * compareValues uses String's natural order, which is case-sensitive: "Zoe" sorts before
         * "adam" because 'Z' has a lower code than 'a'.
         */
        override fun compare(a: Contact, b: Contact): Int = compareValues(a.displayName, b.displayName)
    }
}
