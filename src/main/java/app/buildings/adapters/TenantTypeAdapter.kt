/*
 * Parses a node of GetTenantsRalvatiaQuery whose concrete type is known only from __typename. It
 * reads __typename first, and only when the type is Tenant does it rewind and let RalvaTiaAdapter
 * read the Tenant-only fields into onTenant. toJson writes __typename and, when onTenant is set,
 * its fields into the same object.
 */
package app.buildings.adapters

import app.graphql.operations2.GetTenantsRalvatiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

internal object TenantTypeAdapter : Adapter<GetTenantsRalvatiaQuery.Node> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetTenantsRalvatiaQuery.Node {
    var __typename: String? = null
    // Stays null for any type other than Tenant, so code using Node has to treat onTenant as
    // absent for those types.
    var onTenant: GetTenantsRalvatiaQuery.OnTenant? = null
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A node without __typename cannot be typed, so parsing stops here with an
    // IllegalStateException.
    check(__typename != null) {
      "__typename was not found"
    }
    // The ralvaTia fields are only read when the node is a Tenant
    if(possibleTypes("Tenant").evaluate(customScalarAdapters.adapterContext.variables(),
        __typename, customScalarAdapters.adapterContext, null)) {
      // The loop above consumed the object, so it is rewound before RalvaTiaAdapter reads it
      // again from the start.
      reader.rewind()
      onTenant = RalvaTiaAdapter.fromJson(reader, customScalarAdapters)
    }
    return GetTenantsRalvatiaQuery.Node(
      __typename = __typename,
      onTenant = onTenant
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`:
      GetTenantsRalvatiaQuery.Node) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // For a node parsed with __typename Tenant, onTenant is non-null and its ralvaTia key is
    // written here; for any other type, the object holds only __typename.
    if(value.onTenant != null) {
      RalvaTiaAdapter.toJson(writer, customScalarAdapters, value.onTenant)
    }
  }
}
