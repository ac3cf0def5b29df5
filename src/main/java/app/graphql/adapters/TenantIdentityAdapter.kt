/*
 * Parses a node of the tenant LPR settings query that may or may not be a Tenant. It first reads
 * __typename and id. If the type matches Tenant, it rewinds the reader and lets
 * VehicleSettingsAdapter read the same object again into onTenant. Writing mirrors this: the two
 * shared fields come first, and the Tenant fields follow only when onTenant is set.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantLprSettingsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

public object TenantIdentityAdapter : Adapter<TenantLprSettingsQuery.LprSettingsNode> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename", "id")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantLprSettingsQuery.LprSettingsNode {
    var __typename: String? = null
    var id: String? = null
    var onTenant: TenantLprSettingsQuery.LprSettingsOnTenant? = null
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
    // Fails with IllegalStateException when __typename is missing, because the type test below
    // cannot run without it.
    check(__typename0 != null) {
      "__typename was not found"
    }
    // evaluate tests the typename against the Tenant possible type, using the operation's
    // variables and adapter context; for any other type onTenant stays null.
    if (possibleTypes("Tenant").evaluate(
          customScalarAdapters.adapterContext.variables(), __typename0,
          customScalarAdapters.adapterContext, null)) {
      // The loop has already reached the end of the object, so the reader has to return to its
      // first field before VehicleSettingsAdapter can see any of it.
      reader.rewind()
      onTenant = VehicleSettingsAdapter.fromJson(reader, customScalarAdapters)
    }

    return TenantLprSettingsQuery.LprSettingsNode(
      __typename = __typename0,
      id = id!!,
      onTenant = onTenant
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantLprSettingsQuery.LprSettingsNode,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantLprSettingsQuery.LprSettingsNode,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    if (value.onTenant != null) {
      // No writer.name precedes this call, so the Tenant fields land in the same object as
      // __typename and id rather than under a key of their own.
      VehicleSettingsAdapter.toJson(writer, customScalarAdapters, value.onTenant)
    }
  }

  public const val VERSION: Int = 8
}
