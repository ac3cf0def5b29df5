/*
 * Converts the licensePlateIssuers field of LicensePlateIssuersQuery.Data between JSON and its
 * Kotlin form. fromJson scans the object's keys and decodes each issuer with NamedLocationAdapter
 * through object and list wrappers. toJson writes the same field back in the same shape.
 */
package app.graphql.adapters

import app.graphql.operations3.LicensePlateIssuersQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj

object LicensePlateIssuersAdapter : Adapter<LicensePlateIssuersQuery.Data> {
    /**
     * The position in this list fixes the index that selectName returns, so index 0 means
     * licensePlateIssuers.
     */
    private val RESPONSE_NAMES = listOf("licensePlateIssuers")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): LicensePlateIssuersQuery.Data {
        var licensePlateIssuers: List<LicensePlateIssuersQuery.LicensePlateIssuer>? = null

        while (true) {
            if (reader.selectName(RESPONSE_NAMES) == 0) {
                licensePlateIssuers =
                    NamedLocationAdapter.obj().list().fromJson(
                        reader,
                        customScalarAdapters
                    )
            } else {
                // Any result other than 0 ends the scan, for example when the end of the object is
                // reached.
                break
            }
        }

        // The field is required: if the response never contained it, !! throws a
        // NullPointerException instead of building Data.
        return LicensePlateIssuersQuery.Data(
            licensePlateIssuers = licensePlateIssuers!!
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: LicensePlateIssuersQuery.Data
    ) {
        writer.name("licensePlateIssuers")
        NamedLocationAdapter.obj().list().toJson(
            writer,
            customScalarAdapters,
            value.licensePlateIssuers
        )
    }
}
