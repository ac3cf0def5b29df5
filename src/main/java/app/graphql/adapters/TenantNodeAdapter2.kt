/*
 * Reads a TenantRemoteLocksQuery node that carries __typename and id, plus the Tenant-specific
 * fields when its type matches Tenant. fromJson first collects the two common fields. It then
 * tests __typename against the Tenant condition, and on a match rewinds so that
 * RemoteLocksDataAdapter parses the same object again into onTenant. toJson mirrors this by
 * appending those fields into the same object whenever onTenant is set.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRemoteLocksQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object TenantNodeAdapter2 : Adapter<TenantRemoteLocksQuery.Node> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantRemoteLocksQuery.Node {
    var __typename: String? = null
    var id: String? = null
    var onTenant: TenantRemoteLocksQuery.OnTenant? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // __typename decides the branch, so its absence fails with an IllegalStateException before id
    // is looked at.
    check(__typename != null) {
      "__typename was not found"
    }

    if (possibleTypes("Tenant").evaluate(customScalarAdapters.adapterContext.variables(),
        __typename, customScalarAdapters.adapterContext, null)) {
      // rewind() goes back to the start of the current object, which needs a reader able to replay
      // it, such as the buffered one from obj(true). Without the rewind, RemoteLocksDataAdapter
      // would start after the fields already consumed.
      reader.rewind()
      onTenant = RemoteLocksDataAdapter.fromJson(reader, customScalarAdapters)
    }

    return TenantRemoteLocksQuery.Node(
        __typename = __typename,
        id = id!!,
        onTenant = onTenant
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantRemoteLocksQuery.Node
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    if (value.onTenant != null) {
      RemoteLocksDataAdapter.toJson(writer, customScalarAdapters, value.onTenant)
    }
  }

  private val RESPONSE_NAMES: List<String> = listOf("__typename", "id")
}
