/*
 * Converts one AccessCodeFragment.UserAccess element to and from JSON. AccessCodeFragmentAdapter
 * calls it once per element of the userAccess array. All three fields are optional strings, so it
 * never throws on a missing field.
 */
package app.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object UserAccessAdapter : Adapter<AccessCodeFragment.UserAccess> {
    /**
     * The index in this list picks the branch in fromJson: 0 = accessId, 1 = accessLevel, 2 =
     * deviceId.
     */
    private val NAMES = listOf("accessId", "accessLevel", "deviceId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessCodeFragment.UserAccess {
        var accessId: String? = null
        var accessLevel: String? = null
        var deviceId: String? = null

        // The reader must already be inside the element's object; any selectName result other than
        // 0..2 ends the loop.
        loop@ while (true) {
            when (reader.selectName(NAMES)) {
                0 -> accessId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> accessLevel = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> deviceId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // Fields that never appeared stay null; for example, {"deviceId":"d1"} gives
        // UserAccess(null, null, "d1").
        return AccessCodeFragment.UserAccess(
            accessId = accessId,
            accessLevel = accessLevel,
            deviceId = deviceId
        )
    }

    /**
     * Writes all three names, with null as JSON null, into an object the caller has already
     * opened.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessCodeFragment.UserAccess) {
        writer.name("accessId"); NullableStringAdapter.toJson(writer, customScalarAdapters, value.accessId)
        writer.name("accessLevel"); NullableStringAdapter.toJson(writer, customScalarAdapters, value.accessLevel)
        writer.name("deviceId"); NullableStringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    }
}
