/*
 * Reads and writes a polymorphic amenity node whose concrete shape depends on __typename. fromJson
 * first scans for __typename. Then, for each matching type condition, it rewinds the reader and
 * hands the whole object to that type's fragment adapter, so the reader must support rewind.
 * toJson writes __typename and then lets each non-null fragment adapter add its own fields to the
 * same object.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantAmenitiesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object KeyRetriever : Adapter<TenantAmenitiesQuery.Node1> {
  private val RESPONSE_NAMES = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantAmenitiesQuery.Node1 {
    var _onAmenityKeyLocker: TenantAmenitiesQuery.OnAmenityKeyLocker? = null
    var _onAmenitySpace: TenantAmenitiesQuery.OnAmenitySpace? = null
    var __typename: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A node without __typename cannot be routed to a fragment, so parsing fails here instead of
    // building an untyped node.
    if (__typename == null) {
          throw IllegalStateException("__typename was not found")
      } else {
          // Each matching inline fragment re-reads the object from the start
          if (possibleTypes("AmenityKeyLocker").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
            reader.rewind()
            _onAmenityKeyLocker = TypenameFragmentAdapter3.fromJson(reader, customScalarAdapters)
          }
          if (possibleTypes("AmenitySpace").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
            reader.rewind()
            _onAmenitySpace = TypedFragmentAdapter.fromJson(reader, customScalarAdapters)
          }
          return TenantAmenitiesQuery.Node1(__typename, _onAmenityKeyLocker,
              _onAmenitySpace)
      }
      }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantAmenitiesQuery.Node1,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // No writer.name call comes before the fragment adapters, so their fields are merged into the
    // node object instead of being nested under a key.
    if (value.onAmenityKeyLocker != null) {
      TypenameFragmentAdapter3.toJson(writer, customScalarAdapters, value.onAmenityKeyLocker)
    }
    if (value.onAmenitySpace != null) {
      TypedFragmentAdapter.toJson(writer, customScalarAdapters, value.onAmenitySpace)
    }
  }
}
