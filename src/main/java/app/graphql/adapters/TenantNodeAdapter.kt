/*
 * Decodes and encodes a tenant query node. Reading is done in two passes: first it collects
 * `__typename` and `id`, then it rewinds and re-reads the same object for each branch that
 * applies. With `__typename` "Tenant", both the inline `onTenant` branch and `TenantFragment` are
 * filled, from the same fields. For other typenames, both stay null. Writing puts all fields flat
 * into one object that the caller opens.
 */
package app.graphql.adapters

import app.gql.fragments.TenantAdapter
import app.gql.fragments.TenantFragment
import app.graphql.operations3.TenantQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object TenantNodeAdapter : Adapter<TenantQuery.Node> {
  /**
   * Only these two keys are taken on the first pass. `selectName` skips the rest, and the branch
   * adapters read those on their later passes.
   */
  private val RESPONSE_NAMES: List<String> = listOf("__typename", "id")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantQuery.Node {
    var __typename: String? = null
    var id: String? = null
    var onTenant: TenantQuery.OnTenant? = null
    var tenantFragment: TenantFragment? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Throws `IllegalStateException` with this message when the response has no `__typename`,
    // because the branch choice depends on it.
    checkNotNull(__typename) {
      "__typename was not found"
    }
    // `evaluate` checks whether `__typename` is one of the possible types listed, here only
    // "Tenant". So a typename of "Tenant" parses this branch, and any other typename leaves
    // `onTenant` null.
    if (possibleTypes("Tenant").evaluate(customScalarAdapters.adapterContext.variables(),
        __typename, customScalarAdapters.adapterContext, null)) {
      // `rewind` returns the reader to the start of the current object, so `BuildingFieldAdapter`
      // sees every field again, `__typename` and `id` included.
      reader.rewind()
      onTenant = BuildingFieldAdapter.fromJson(reader, customScalarAdapters)
    }
    // The check is the same as above, so both branches are filled together or left null together.
    // The reader has to be rewound again, because the previous adapter consumed the object.
    if (possibleTypes("Tenant").evaluate(customScalarAdapters.adapterContext.variables(),
        __typename, customScalarAdapters.adapterContext, null)) {
      reader.rewind()
      tenantFragment = TenantAdapter.fromJson(reader, customScalarAdapters)
    }
    return TenantQuery.Node(
      __typename = __typename,
      id = id!!,
      onTenant = onTenant,
      tenantFragment = tenantFragment
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TenantQuery.Node
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    // A branch is written only if it is non-null. Its fields go into the same object after `id`,
    // so keys shared with the branch may appear more than once.
    if (value.onTenant != null) {
      BuildingFieldAdapter.toJson(writer, customScalarAdapters, value.onTenant)
    }
    if (value.tenantFragment != null) {
      TenantAdapter.toJson(writer, customScalarAdapters, value.tenantFragment)
    }
  }
}
