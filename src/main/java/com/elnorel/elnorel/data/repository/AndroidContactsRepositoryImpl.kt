/*
 * Loads the device's contacts from the Android contacts provider and keeps them as a list of
 * BmxContact sorted by name. getAllContacts runs two provider queries concurrently, one over
 * contacts and one over their phone and email data rows. It builds a map keyed by lookup key from
 * the contact rows, then writes the data rows into the matching entries. The sorted result is
 * stored in contacts and returned by later calls while that list is non-empty. findLookupKeys runs
 * a separate text-filter query that returns only lookup keys.
 */
package com.elnorel.elnorel.data.repository

import account.terms.ReservationFilter
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import app.bmx.BmxContact
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class AndroidContactsRepositoryImpl(
    private val context: Context
) : ReservationFilter {

    private val contentResolver: ContentResolver by lazy { context.contentResolver }
    /**
     * Serves as the cache for getAllContacts, where an empty list means not loaded, so a device
     * with no contacts is queried again on each call.
     */
    override var contacts: List<BmxContact> = listOf()

    class ContactComparator : Comparator<BmxContact> {
        override fun compare(first: BmxContact, second: BmxContact): Int {
            return compareValues(first.displayName, second.displayName)
        }
    }

    private fun getStringColumn(cursor: Cursor, name: String): String {
        // Does no index or NULL check, so it is used only for lookup-key and MIME-type columns
        // that the projections always include.
        return cursor.getString(cursor.getColumnIndex(name))
    }

    private fun getNullableColumn(cursor: Cursor, name: String): String? {
        val index = cursor.getColumnIndex(name)
        // A column absent from the projection gives index -1, which is returned as null, the same
        // as an SQL NULL.
        if (index < 0 || cursor.isNull(index)) return null
        return cursor.getString(index)
    }

    private fun getDisplayName(cursor: Cursor): String {
        // Only display_name is in queryContacts' projection, so the other two fall through to null
        // and a contact without a display name gets "".
        return getNullableColumn(cursor, "display_name") ?:
            getNullableColumn(cursor, "display_name_alt") ?:
            getNullableColumn(cursor, "data1") ?: ""
    }

    private fun queryContacts(): Cursor? {
        val uri = ContactsContract.Contacts.CONTENT_URI
        val projection = arrayOf(
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
        )
        return contentResolver.query(uri, projection, null, null, null)
    }

    private fun queryData(): Cursor? {
        val uri = ContactsContract.Data.CONTENT_URI
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Email.ADDRESS
        )
        // The two placeholders are bound to the phone and email item types, so rows of every other
        // data kind are excluded.
        val selection = "${ContactsContract.Data.MIMETYPE} = ? OR ${ContactsContract.Data.MIMETYPE} = ?"
        val selectionArgs = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
        )
        return contentResolver.query(uri, projection, selection, selectionArgs, null)
    }

    private fun readContactMap(cursor: Cursor): MutableMap<String, BmxContact> {
        val map = mutableMapOf<String, BmxContact>()

        // The loop stops after the final row because isLast is true then, and an empty cursor
        // stops when moveToNext returns false.
        while(!cursor.isLast && cursor.moveToNext()) {
            val lookupKey = getStringColumn(cursor, ContactsContract.Contacts.LOOKUP_KEY)
            // If a lookup key repeats, the later row replaces the earlier entry.
            map[lookupKey] = BmxContact(
                lookupKey,
                getDisplayName(cursor),
                photoThumbUri = getNullableColumn(cursor, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)
            )
        }

        // The cursor passed in is closed here, so callers must not read it afterwards.
        cursor.close()

        return map
    }

    private fun mergeDataRows(cursor: Cursor, map: MutableMap<String, BmxContact>): Map<String, BmxContact> {
        while (!cursor.isLast && cursor.moveToNext()) {
            val lookupKey = getStringColumn(cursor, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)
            // Data rows whose lookup key has no contact row are skipped.
            val contact = map[lookupKey] ?: continue
            val mimeType = getStringColumn(cursor, ContactsContract.Data.MIMETYPE)
            when (mimeType) {
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                    // Each phone row overwrites the fields, so for a contact with two numbers the
                    // last row read wins, and emails behave the same way.
                    contact.displayPhoneNumber = getNullableColumn(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER)
                    contact.normalizedPhoneNumber = getNullableColumn(cursor, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)
                }

                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                    contact.email = getNullableColumn(cursor, ContactsContract.CommonDataKinds.Email.ADDRESS)
                }
            }
        }

        cursor.close()

        return map
    }

    override suspend fun findLookupKeys(query: String): List<String> {
        // Uri.encode keeps a query like "a/b" as one path segment.
        val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(query))
        val projection = arrayOf(ContactsContract.Contacts.LOOKUP_KEY)
        val cursor = contentResolver.query(uri, projection, null, null, null)
        val keys = mutableListOf<String>()
        cursor?.apply {
            while (!isLast && moveToNext()) {
                // Column 0 is LOOKUP_KEY, the only projected column.
                keys.add(getString(0))
            }
        }
        cursor?.close()
        return keys
    }

    override suspend fun getAllContacts(): List<BmxContact> {
        if (contacts.isNotEmpty()) return contacts

        var contactMap: Map<String, BmxContact> = mapOf()

        coroutineScope {
            val contactsDeferred = async { queryContacts() }
            val dataDeferred = async { queryData() }

            // If the contacts query yields null, the data cursor is closed and the scope ends with
            // contactMap still empty, so contacts becomes an empty list.
            val contactCursor = contactsDeferred.await()
                ?: run { dataDeferred.await()?.close(); return@coroutineScope null }
            // Build the base map while the data rows are still being read
            val starterMap = async { readContactMap(contactCursor) }

            val dataCursor = dataDeferred.await() ?: return@coroutineScope null
            // Data rows can only be merged once the base map is complete, so the merge waits on
            // starterMap. The data cursor is closed if reading the contacts fails.
            val baseMap = try {
                starterMap.await()
            } catch (e: Throwable) {
                dataCursor.close()
                throw e
            }
            // The merge mutates the BmxContact objects already held in baseMap.
            contactMap = mergeDataRows(dataCursor, baseMap)
        }

        contacts = contactMap.values.toList().sortedWith(ContactComparator())

        return contacts
    }
}
