/*
 * Converts the data of the tenant query, the required `nodes` list, between JSON and
 * `TenantDorneLorData`. Each element of the list is a nullable object decoded by
 * `PeltaLinTenantAdapter`.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantDorneLorQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodesDataAdapter : Adapter<TenantDorneLorQuery.TenantDorneLorData> {
  private val RESPONSE_NAMES: List<String> = listOf("nodes")

  override fun fromJson(reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters): TenantDorneLorQuery.TenantDorneLorData {
    // The list itself must end up non-null, but single elements may be null, as the element type
    // `TenantNode?` shows.
    var nodes: List<TenantDorneLorQuery.TenantNode?>? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj(true) buffers each element so that PeltaLinTenantAdapter can rewind over the
        // element's fields.
        0 -> nodes = PeltaLinTenantAdapter.obj(true).nullable().list().fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    // `!!` throws `NullPointerException` when the response has no `nodes` key or the key holds
    // JSON null.
    return TenantDorneLorQuery.TenantDorneLorData(
      nodes = nodes!!
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TenantDorneLorQuery.TenantDorneLorData
  ) {
    writer.name("nodes")
    // Writing mirrors reading. A null element becomes a JSON null inside the array.
    PeltaLinTenantAdapter.obj(true).nullable().list().toJson(writer, customScalarAdapters,
        value.nodes)
  }
}
