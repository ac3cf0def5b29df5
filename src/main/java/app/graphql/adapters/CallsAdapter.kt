/*
 * Reads and writes the calls field that TenantCallsQuery selects on a Tenant. CallsTenantAdapter
 * calls it on the same JSON object after rewinding the reader to that object's start.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantCallsQuery.Calls
import app.graphql.operations3.TenantCallsQuery.OnTenant
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object CallsAdapter : Adapter<OnTenant> {
  private val FIELD_NAMES = listOf("calls")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OnTenant {
    var calls: Calls? = null
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        // A JSON null or an absent calls key leaves calls null; an object is read by
        // ConnectionAdapter through obj().
        0 -> calls = ConnectionAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return OnTenant(
      calls = calls
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OnTenant) {
    // Writes only calls, so in CallsTenantAdapter.toJson it lands after __typename and id inside
    // the object already opened there.
    writer.name("calls")
    ConnectionAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.calls)
  }
}
