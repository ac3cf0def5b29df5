/*
 * Counterpart of PageInfoAdapter for the fobs query. It reads __typename, rewinds, and lets
 * PageInfoFragmentAdapter parse the same object into pageInfoFragment. The rewind requires whoever
 * applies this adapter to have buffered the object, for example through obj(true). Writing emits
 * __typename and then the fragment's fields into one object.
 */
package app.buildings.adapters

import app.fragment.PageInfoFragment
import app.fragment.PageInfoFragmentAdapter
import app.graphql.operations2.GetTenantsFobsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object PageInfoNodeAdapter: Adapter<GetTenantsFobsQuery.PageInfo> {



    private val FIELD_NAMES = listOf<String>(
      "__typename"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetTenantsFobsQuery.PageInfo {
    var typename: String? = null
    var pageInfoFragment: PageInfoFragment? = null


    loop@ while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // Without the rewind, the fragment adapter would start where the scan above stopped, after the
    // fields that scan already consumed.
    reader.rewind()
    pageInfoFragment = PageInfoFragmentAdapter.fromJson(reader, customScalarAdapters)

    // A missing __typename makes !! throw NullPointerException.
    return GetTenantsFobsQuery.PageInfo(
      __typename = typename!!,
      pageInfoFragment = pageInfoFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetTenantsFobsQuery.PageInfo) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

PageInfoFragmentAdapter.toJson(writer, customScalarAdapters, value.pageInfoFragment)

  }
}
