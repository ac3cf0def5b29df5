/*
 * Maps the smart-lock details variant with house id, lock id and serial number between JSON and
 * its Kotlin class. fromJson reads fields one at a time through selectName, fills one local per
 * field, and builds the object after the loop ends. toJson writes the three fields in list order.
 * All three values are nullable strings, so no field is required and nothing here throws for a
 * missing one.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object LockInfoAdapter : Adapter<SmartLockFragment.OnYaleSmartLockDetails> {
    /**
     * The index of each name is what selectName returns and what the branches match, so a rename
     * or reorder must change both together.
     */
    private val RESPONSE_NAMES = listOf("houseId", "lockId", "serialNumber")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SmartLockFragment.OnYaleSmartLockDetails {
        var houseId: String? = null
        var lockId: String? = null
        var serialNumber: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> houseId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> lockId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> serialNumber = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return SmartLockFragment.OnYaleSmartLockDetails(
                houseId = houseId,
                lockId = lockId,
                serialNumber = serialNumber
        )
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SmartLockFragment.OnYaleSmartLockDetails) {
        writer.name("houseId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.houseId)
        writer.name("lockId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.lockId)
        writer.name("serialNumber")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.serialNumber)
    }
}
