/*
 * Converts the tenant visitor fragment between JSON and its Kotlin class. fromJson reads up to
 * seven fields by index and passes the enum value to VisitorApprovalMethodAdapter and the nested
 * front desk station to NameAdapter. It then asserts the required fields when it builds the
 * result. toJson writes all seven fields in list order with the same adapters.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.gql.adapter.VisitorApprovalMethodAdapter
import com.elnorel.gql.denizen.type.VisitorApprovalMethodEnum

object VisitorAdapter : Adapter<TenantPeltaLinFragment> {
    /**
     * The index of each name is its branch number in fromJson; for example, 4 is approvalMethod
     * and 6 is frontDeskStation.
     */
    private val RESPONSE_NAMES = listOf("id", "name", "mediumImageUrl", "thumbImageUrl", "approvalMethod", "loggedAt", "frontDeskStation")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantPeltaLinFragment {
        var id: String? = null
        var name: String? = null
        var mediumImageUrl: String? = null
        var thumbImageUrl: String? = null
        var approvalMethod: VisitorApprovalMethodEnum? = null
        var loggedAt: Any? = null
        var frontDeskStation: TenantPeltaLinFragment.FrontDeskStation? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> mediumImageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> thumbImageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                4 -> approvalMethod = VisitorApprovalMethodAdapter.fromJson(reader, customScalarAdapters)
                // loggedAt is read with AnyAdapter rather than the nullable variant, which fits
                // its non-null requirement when the result is built.
                5 -> loggedAt = AnyAdapter.fromJson(reader, customScalarAdapters)
                // obj() makes NameAdapter read the station as a nested JSON object rather than as
                // fields of the visitor object.
                6 -> frontDeskStation = NameAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // id, approvalMethod, loggedAt and frontDeskStation are required: if any of them was never
        // read, its !! throws NullPointerException. name and both image URLs may stay null.
        return TenantPeltaLinFragment(
                id = id!!,
                name = name,
                mediumImageUrl = mediumImageUrl,
                thumbImageUrl = thumbImageUrl,
                approvalMethod = approvalMethod!!,
                loggedAt = loggedAt!!,
                frontDeskStation = frontDeskStation!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantPeltaLinFragment) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("mediumImageUrl")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.mediumImageUrl)
        writer.name("thumbImageUrl")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.thumbImageUrl)
        writer.name("approvalMethod")
        VisitorApprovalMethodAdapter.toJson(writer, customScalarAdapters, value.approvalMethod)
        writer.name("loggedAt")
        AnyAdapter.toJson(writer, customScalarAdapters, value.loggedAt)
        writer.name("frontDeskStation")
        // The station is written as its own nested object, with the same obj() wrapper used when
        // reading.
        NameAdapter.obj().toJson(writer, customScalarAdapters, value.frontDeskStation)
    }
}
