/*
 * Reads and writes one node of TenantAmenitiesQuery. The adapter first collects __typename and id,
 * then checks whether the typename matches Tenant. On a match it rewinds and lets
 * AmenitiesDataAdapter parse the same object into onTenant. Writing emits the two fields and, when
 * onTenant is set, the fragment fields flat in the same JSON object.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantAmenitiesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

/**
 *  Reads the 'Tenant' fragment fields when the typename allows it
 */
object TenantAdapter : Adapter<TenantAmenitiesQuery.Node> {
  override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
  ): TenantAmenitiesQuery.Node {
    var __typename: String? = null

    var id: String? = null

    var TenantAmenitiesData: TenantAmenitiesQuery.OnTenant? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A missing __typename fails here with IllegalStateException, before any type test.
    check(__typename != null) {
      "__typename was not found"
    }
    // evaluate is true when __typename is among the possible types for Tenant. A node reporting
    // Tenant gets onTenant filled, and any other typename leaves it null.
    if (possibleTypes("Tenant").evaluate(customScalarAdapters.adapterContext.variables(), __typename,
        customScalarAdapters.adapterContext, null)) {
      // rewind goes back to the start of this object, so the fragment adapter reads it from its
      // first field.
      reader.rewind()
      TenantAmenitiesData = AmenitiesDataAdapter.fromJson(reader, customScalarAdapters)
    }

    return TenantAmenitiesQuery.Node(
        __typename = __typename,
        id = id!!,
        onTenant = TenantAmenitiesData,
    )
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: TenantAmenitiesQuery.Node,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    val _v = value.onTenant
    if (_v != null) {
      AmenitiesDataAdapter.toJson(writer, customScalarAdapters, _v)
    }
  }

  private val RESPONSE_NAMES: List<String> = listOf("__typename", "id")
}
