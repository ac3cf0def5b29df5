/*
 * Reads and writes the node of the tenant RalvaTia query, which carries __typename and id and,
 * when the object is a Tenant, an onTenant part. fromJson makes two passes over the same JSON
 * object: the loop picks out the shared fields, then RalvaTiaAdapter rereads the object for the
 * Tenant selection. writeValue emits the shared fields and lets RalvaTiaAdapter add its fields
 * when onTenant is not null.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRalvaTiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object TenantNodeAdapter5 : Adapter<TenantRalvaTiaQuery.Node> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename", "id")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantRalvaTiaQuery.Node {
    var __typename: String? = null
    var id: String? = null
    var onTenant: TenantRalvaTiaQuery.OnTenant? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        }
        1 -> {
          id = StringAdapter.fromJson(reader, customScalarAdapters)
        }
        else -> break
      }
    }

    val __typename0 = __typename
    // A node without __typename is rejected with IllegalStateException, since its type cannot be
    // decided.
    check(__typename0 != null) {
      "__typename was not found"
    }
    if (possibleTypes("Tenant").evaluate(
          customScalarAdapters.adapterContext.variables(), __typename0,
          customScalarAdapters.adapterContext, null)) {
      // Rewind so RalvaTiaAdapter sees the object's fields from the start, including those the
      // loop skipped.
      reader.rewind()
      onTenant = RalvaTiaAdapter.fromJson(reader, customScalarAdapters)
    }

    // id!! throws NullPointerException if the response had no id; onTenant stays null for nodes
    // that are not Tenants.
    return TenantRalvaTiaQuery.Node(
      __typename = __typename0,
      id = id!!,
      onTenant = onTenant
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantRalvaTiaQuery.Node,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantRalvaTiaQuery.Node,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    if (value.onTenant != null) {
      // No writer.name precedes this call, so the Tenant fields are written into the object that
      // already holds __typename and id.
      RalvaTiaAdapter.toJson(writer, customScalarAdapters, value.onTenant)
    }
  }

  public const val VERSION: Int = 8
}
