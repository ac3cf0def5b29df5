/*
 * Reads and writes one fob node of the fobs query: its __typename plus a FobFragment drawn from
 * the same JSON object. The typename scan runs first, then rewind() returns to the object's start
 * so FobFragmentAdapter parses all of its fields. The object must therefore be buffered by the
 * enclosing adapter. toJson writes __typename followed by the fragment's fields, without opening
 * an object of its own.
 */
package app.buildings.adapters

import app.fragment.FobFragment
import app.fragment.FobFragmentAdapter
import app.graphql.operations2.GetTenantsFobsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TenantFragmentNodeAdapter: Adapter<GetTenantsFobsQuery.Node1> {



    private val FIELD_NAMES = listOf<String>(
      "__typename"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetTenantsFobsQuery.Node1 {
    var typename: String? = null
    var fobFragment: FobFragment? = null


    // The loop ends on the first call where selectName matches nothing more in FIELD_NAMES.
    loop@ while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    reader.rewind()
    fobFragment = FobFragmentAdapter.fromJson(reader, customScalarAdapters)

    // !! throws NullPointerException if __typename never appeared.
    return GetTenantsFobsQuery.Node1(
      __typename = typename!!,
      fobFragment = fobFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetTenantsFobsQuery.Node1) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

FobFragmentAdapter.toJson(writer, customScalarAdapters, value.fobFragment)

  }
}
