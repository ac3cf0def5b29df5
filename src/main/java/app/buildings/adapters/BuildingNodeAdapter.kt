/*
 * Reads and writes one tenant node: its __typename string plus the TenantFragment fields, which
 * share the same JSON object. The typename is read first. The reader is then rewound to the
 * object's start so TenantFragmentAdapter sees every field again; this needs the object to be
 * buffered, as BuildingConnectionAdapter does with obj(true). Writing puts __typename and the
 * fragment's fields into the single object opened by the caller.
 */
package app.buildings.adapters

import app.fragment.TenantFragment
import app.fragment.TenantFragmentAdapter
import app.graphql.operations2.GetBuildingsTenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object BuildingNodeAdapter: Adapter<GetBuildingsTenantsQuery.Data.Tenants.Node1> {



    private val FIELD_NAMES = listOf<String>(
      "__typename"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetBuildingsTenantsQuery.Data.Tenants.Node1 {
    var typename: String? = null
    var tenantFragment: TenantFragment? = null


    // Only __typename is selected here; other names are passed over, and the loop ends when
    // selectName finds no further listed name.
    loop@ while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    reader.rewind()
    tenantFragment = TenantFragmentAdapter.fromJson(reader, customScalarAdapters)

    // A missing __typename makes !! throw NullPointerException.
    return GetBuildingsTenantsQuery.Data.Tenants.Node1(
      __typename = typename!!,
      tenantFragment = tenantFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetBuildingsTenantsQuery.Data.Tenants.Node1) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

TenantFragmentAdapter.toJson(writer, customScalarAdapters, value.tenantFragment)

  }
}
