/*
 * Reads and writes a node from the access-points query that carries __typename and id and, for
 * Tenant nodes, an inline fragment. fromJson first collects the two scalar keys, then decides from
 * __typename whether the node is a Tenant and, if so, rewinds the reader and hands the same object
 * to AccessPointsAdapter to fill onTenant. toJson writes the scalars and then lets
 * AccessPointsAdapter add its fields into the same JSON object.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantAccessPointsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

public object TenantNodeAdapter4 : Adapter<TenantAccessPointsQuery.Node2> {
  private val RESPONSE_NAMES: List<String> = listOf(
      "__typename",
      "id",
  )

  public const val SIZE: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantAccessPointsQuery.Node2 {
    var __typename: String? = null
    var id: String? = null
    var onTenant: TenantAccessPointsQuery.OnTenant? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
				1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
				else -> break@loop
      }
    }
    val __typename_ = __typename
    // The fragment check needs the type name, so a node without __typename fails here instead of
    // producing a partial object.
    if (__typename_ == null) {
      throw IllegalStateException("__typename was not found")
    } else {
      // True only when __typename_ is Tenant; for any other type onTenant stays null.
      val evaluate_onTenant = possibleTypes("Tenant").evaluate(
          customScalarAdapters.adapterContext.variables(), __typename_, customScalarAdapters.adapterContext, null)
      if (evaluate_onTenant) {
        // Read the same object again for the Tenant fragment fields
        reader.rewind()
        onTenant = AccessPointsAdapter.fromJson(reader, customScalarAdapters)
      }
    }
    return TenantAccessPointsQuery.Node2(
      __typename = __typename_,
      id = id!!,
      onTenant = onTenant)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantAccessPointsQuery.Node2,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    if (value.onTenant != null) {
      AccessPointsAdapter.toJson(writer, customScalarAdapters, value.onTenant)
    }
  }
}
