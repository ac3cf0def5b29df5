/*
 * Reads and writes the page-info object of the tenants connection as __typename plus a
 * PageInfoFragment parsed from the same JSON object. After the typename scan the reader is
 * rewound, so PageInfoFragmentAdapter reads the object from its first field. This works only
 * because BuildingConnectionAdapter wraps this adapter with obj(true), which buffers the object.
 * On write, the fragment's fields follow __typename in the object opened by that wrapper.
 */
package app.buildings.adapters

import app.fragment.PageInfoFragment
import app.fragment.PageInfoFragmentAdapter
import app.graphql.operations2.GetBuildingsTenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object PageInfoAdapter: Adapter<GetBuildingsTenantsQuery.Data.Tenants.PageInfo> {



    private val FIELD_NAMES = listOf<String>(
      "__typename"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetBuildingsTenantsQuery.Data.Tenants.PageInfo {
    var typename: String? = null
    var pageInfoFragment: PageInfoFragment? = null


    // Only __typename is selected here; the fragment's own fields are left for
    // PageInfoFragmentAdapter to read after the rewind.
    loop@ while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    reader.rewind()
    pageInfoFragment = PageInfoFragmentAdapter.fromJson(reader, customScalarAdapters)

    // typename!! throws NullPointerException when __typename is missing.
    return GetBuildingsTenantsQuery.Data.Tenants.PageInfo(
      __typename = typename!!,
      pageInfoFragment = pageInfoFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetBuildingsTenantsQuery.Data.Tenants.PageInfo) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

PageInfoFragmentAdapter.toJson(writer, customScalarAdapters, value.pageInfoFragment)

  }
}
