/*
 * Decodes and encodes a tenant-calls node made of its `__typename` plus the fields of
 * `TenantCallFragment`. Reading takes two passes over one object: first it gets the typename, then
 * it rewinds so the fragment adapter can read the whole object itself.
 */
package app.graphql.adapters

import app.gql.fragments.TenantCallFragmentAdapter
import app.graphql.operations3.TenantCallsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameFragmentWrapperAdapter : Adapter<TenantCallsQuery.Node1> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantCallsQuery.Node1 {
    var typename: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The fragment is read without any check on the typename. The rewind lets
    // `TenantCallFragmentAdapter` start again from the first field of the object.
    reader.rewind()
    val tenantCallFragment = TenantCallFragmentAdapter.fromJson(reader, customScalarAdapters)
    return TenantCallsQuery.Node1(
      __typename = typename!!,
      tenantCallFragment = tenantCallFragment
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TenantCallsQuery.Node1
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // The fragment's fields are written straight after `__typename` inside the same object. No
    // nested object is opened.
    TenantCallFragmentAdapter.toJson(writer, customScalarAdapters, value.tenantCallFragment)
  }
}
