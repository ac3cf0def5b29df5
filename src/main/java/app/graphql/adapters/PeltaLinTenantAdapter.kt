/*
 * Decodes and encodes TenantNode for TenantDorneLorQuery: __typename and id are read first, and
 * the Tenant-only dorneLor part is read in a second pass over the same object. fromJson and toJson
 * mirror each other, with DorneLorAdapter owning the Tenant part in both directions and this
 * adapter owning only the two shared fields.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantDorneLorQuery.TenantNode
import app.graphql.operations3.TenantDorneLorQuery.TenantDorneLorOnTenant
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

/**
 * Reads a node whose Tenant fields are filled in through DorneLorAdapter only when __typename
 * names a Tenant type.
 */
object PeltaLinTenantAdapter : Adapter<TenantNode> {
  private val FIELD_NAMES = listOf("__typename", "id")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantNode
      {
    var __typename: kotlin.String? = null
    var id: kotlin.String? = null
    // Left null when the type test fails, which is how TenantNode marks a non-Tenant node.
    var _onTenant: TenantDorneLorOnTenant? = null
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The type test below needs __typename, so a missing one stops decoding with
    // IllegalStateException.
    check(__typename != null) {
      "__typename was not found"
    }
    // The Tenant fragment is read from the same object again when the type matches
    if (possibleTypes("Tenant").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
      // DorneLorAdapter reads from the object's start again.
      reader.rewind()
      _onTenant = DorneLorAdapter.fromJson(reader, customScalarAdapters)
    }
    // id is required: an object with no id key throws NullPointerException at id!!, even for a
    // Tenant whose fragment was already read.
    return TenantNode(
      __typename = __typename,
      id = id!!,
      onTenant = _onTenant
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantNode) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    // Tenant fields go into the same object after id, so the caller must already have opened it; a
    // null onTenant adds no dorneLor key at all.
    value.onTenant?.let { _onTenant ->
      DorneLorAdapter.toJson(writer, customScalarAdapters, _onTenant)
    }
  }
}
