/*
 * Converts an AccessCodeFragment to and from JSON field by field, matching each name against a
 * fixed list. The nested userAccess list is handed to UserAccessAdapter, wrapped so that it reads
 * an array of objects that may itself be null.
 */
package app.fragment

import app.fragment.AccessCodeFragment.UserAccess
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object AccessCodeFragmentAdapter : Adapter<AccessCodeFragment> {
    /**
     * Order matters: selectName returns the position in this list, and the when branches in
     * fromJson depend on it (0 = email … 3 = userType).
     */
    private val NAMES = listOf("email", "siteId", "userAccess", "userType")

    /**
     * Expects the reader to be inside an object already, since no beginObject or endObject is
     * called here; a field that never appears stays null in the result.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessCodeFragment {
        var email: String? = null
        var siteId: String? = null
        var userAccess: List<UserAccess>? = null
        var userType: Int? = null

        // Any result of selectName other than 0..3 ends the loop, so reading stops after the last
        // recognised field.
        loop@ while (true) {
            when (reader.selectName(NAMES)) {
                0 -> email = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> siteId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                // obj() reads each element as a JSON object, list() reads a JSON array of them,
                // and nullable() lets the whole array be JSON null.
                2 -> userAccess = UserAccessAdapter.obj().list().nullable().fromJson(reader, customScalarAdapters)
                3 -> userType = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        return AccessCodeFragment(
            email = email,
            siteId = siteId,
            userAccess = userAccess,
            userType = userType
        )
    }

    /**
     * Writes the four names in a fixed order inside an object the caller has already opened; null
     * values are written as JSON null rather than being left out.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessCodeFragment) {
        writer.name("email"); NullableStringAdapter.toJson(writer, customScalarAdapters, value.email)
        writer.name("siteId"); NullableStringAdapter.toJson(writer, customScalarAdapters, value.siteId)
        writer.name("userAccess"); UserAccessAdapter.obj().list().nullable().toJson(writer, customScalarAdapters, value.userAccess)
        writer.name("userType"); NullableIntAdapter.toJson(writer, customScalarAdapters, value.userType)
    }
}
