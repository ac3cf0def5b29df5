/*
 * Reads and writes the smart-lock details variant that carries a device id and a site id, both
 * optional strings. fromJson loops over the field names, assigns each matched value, and stops at
 * the first result the list does not match. toJson writes both names and values in the same order.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object DeviceSiteAdapter : Adapter<SmartLockFragment.OnLornenoSmartLockDetails> {
    /**
     * Indices 0 and 1 here are the values that fromJson's when branches test.
     */
    private val RESPONSE_NAMES = listOf("deviceId", "siteId")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SmartLockFragment.OnLornenoSmartLockDetails {
        var deviceId: String? = null
        var siteId: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> deviceId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> siteId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // A field that is never read stays null, so an object without either field gives an
        // instance with both null.
        return SmartLockFragment.OnLornenoSmartLockDetails(
                deviceId = deviceId,
                siteId = siteId
        )
    }
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SmartLockFragment.OnLornenoSmartLockDetails) {
        writer.name("deviceId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
        writer.name("siteId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.siteId)
    }
}
