/*
 * Builds the PageInfo of the tenant access-points query from __typename plus a PageInfoFragment
 * parsed from the same JSON object. fromJson reads the typename, rewinds, and has
 * PageInfoFragmentAdapter read the object again from its first field. writeValue puts the typename
 * first and lets the fragment adapter write its fields beside it, with no key of their own.
 */
package app.graphql.adapters

import app.gql.fragments.PageInfoFragment
import app.gql.fragments.PageInfoFragmentAdapter
import app.graphql.operations3.TenantAccessPointsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameSelectionAdapter : Adapter<TenantAccessPointsQuery.PageInfo> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantAccessPointsQuery.PageInfo {
    var __typename: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        }
        else -> break
      }
    }
    // Without the rewind, the fragment adapter would start past the object's last field and find
    // none of its fields.
    reader.rewind()
    val fragmentSelectionSet: PageInfoFragment = PageInfoFragmentAdapter.fromJson(reader, customScalarAdapters)

    // __typename!! throws NullPointerException if the field was missing.
    return TenantAccessPointsQuery.PageInfo(
      __typename = __typename!!,
      pageInfoFragment = fragmentSelectionSet
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantAccessPointsQuery.PageInfo,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantAccessPointsQuery.PageInfo,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    PageInfoFragmentAdapter.toJson(writer, customScalarAdapters, value.pageInfoFragment)
  }

  public const val VERSION: Int = 8
}
