package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object NodeAdapter : Adapter<NeighborhoodQuery.Node> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      NeighborhoodQuery.Node {
    var typename: String? = null
    // Only __typename is read here; the loop stops at the first other name.
    while (reader.selectName(RESPONSE_NAMES) == 0) {
      typename = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
    }

    // Read the same object again for the fragment's fields
    reader.rewind()
    // Without the rewind, the fragment adapter would start where the typename loop stopped.
    val geofenceNodeFragment = GeofenceNodeFragmentAdapter.fromJson(reader, customScalarAdapters)
    // A response without __typename throws NullPointerException here.
    return NeighborhoodQuery.Node(
      __typename = typename!!,
      geofenceNodeFragment = geofenceNodeFragment
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: NeighborhoodQuery.Node,
  ) {
    writer.name("__typename")
    Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    // The fragment's keys go into the same object as __typename, not a nested one.
    GeofenceNodeFragmentAdapter.toJson(writer, customScalarAdapters, value.geofenceNodeFragment)
  }
}
