/*
 * Decodes a TenantCallsQuery node into Node2 by first reading __typename and id. When __typename
 * is a possible type of Tenant, it rewinds the reader and hands the same object to CallsAdapter
 * for the calls field. Encoding mirrors this: the two plain fields are written, then the Tenant
 * fields are added to the same object only when onTenant is present.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantCallsQuery.Node2
import app.graphql.operations3.TenantCallsQuery.OnTenant
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object CallsTenantAdapter : Adapter<Node2> {
  private val FIELD_NAMES = listOf("__typename", "id")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Node2 {
    var __typename: kotlin.String? = null
    var id: kotlin.String? = null
    // Stays null for any __typename outside the Tenant possible types, so onTenant is null for
    // such nodes.
    var _onTenant: OnTenant? = null
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // __typename is needed to choose the fragment, so a node without it fails here with
    // IllegalStateException before anything is built.
    check(__typename != null) {
      "__typename was not found"
    }
    // The Tenant fragment is read from the same object again when the type matches
    if (possibleTypes("Tenant").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
      reader.rewind()
      _onTenant = CallsAdapter.fromJson(reader, customScalarAdapters)
    }
    // id!! throws NullPointerException when the id key was absent.
    return Node2(
      __typename = __typename,
      id = id!!,
      onTenant = _onTenant
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Node2) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    // A null onTenant writes nothing more, leaving only __typename and id.
    value.onTenant?.let { _onTenant ->
      CallsAdapter.toJson(writer, customScalarAdapters, _onTenant)
    }
  }
}
