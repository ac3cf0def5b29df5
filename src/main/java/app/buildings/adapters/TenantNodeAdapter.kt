/*
 * Decodes the polymorphic node of the fobs query. __typename is always kept, and when that type
 * may be a Tenant, VendorRfidTagsAdapter parses the same object again into onTenant. The type
 * check uses possibleTypes("Tenant").evaluate with the adapter context's variables. A match
 * triggers rewind(), which needs the object buffered, as TenantNodeWrapperAdapter does with
 * obj(true). Non-Tenant nodes keep onTenant null and are written back with only __typename.
 */
package app.buildings.adapters

import app.graphql.operations2.GetTenantsFobsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object TenantNodeAdapter: Adapter<GetTenantsFobsQuery.Node> {



    private val FIELD_NAMES = listOf<String>(
      "__typename"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetTenantsFobsQuery.Node {
    var typename: String? = null
    var __typename: String? = null
    var onTenant: GetTenantsFobsQuery.OnTenant? = null


    loop@ while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }


    // The type test below needs a name, so a missing __typename stops parsing with
    // IllegalStateException rather than a later NullPointerException.
    __typename = typename ?: throw IllegalStateException("__typename was not found")


    // Example: __typename "Tenant" passes and onTenant is filled, while a node of any type outside
    // that set returns with onTenant null.
    if (possibleTypes("Tenant").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
      reader.rewind()
  onTenant = VendorRfidTagsAdapter.fromJson(reader, customScalarAdapters)
    }

    return GetTenantsFobsQuery.Node(
      __typename = __typename!!,
      onTenant = onTenant
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetTenantsFobsQuery.Node) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    // Writing onTenant only when it is set mirrors fromJson, so a non-Tenant node round-trips as
    // just its __typename.
    if (value.onTenant != null) {
      VendorRfidTagsAdapter.toJson(writer, customScalarAdapters, value.onTenant)
    }
  }
}
