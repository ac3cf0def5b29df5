/*
 * Converts the Google device case of the current user's devices query. That case is __typename
 * plus a fragment that VirtualFobAdapter reads from the same JSON object. fromJson makes two
 * passes over the object: the first finds __typename, and the second, after rewinding, reads the
 * fragment's fields.
 */
package app.graphql.adapters

import app.graphql.operations3.CurrentUserDevicesQuery
import app.gql.fragments.AccessPointQueries
import app.gql.fragments.VirtualFobAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameFragmentAdapter2 : Adapter<CurrentUserDevicesQuery.OnGoogleDevice> {
  private val RESPONSE_NAMES = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CurrentUserDevicesQuery.OnGoogleDevice {
    var __typename: String? = null
    while (true) {
      // This pass records only __typename and leaves the fragment's fields for the second pass.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The fragment reads its fields from the same object, so start over
    reader.rewind()
    val _googleDeviceFragment: AccessPointQueries = VirtualFobAdapter.fromJson(reader, customScalarAdapters)
    // A missing __typename throws NullPointerException at the !!.
    return CurrentUserDevicesQuery.OnGoogleDevice(__typename!!,
        _googleDeviceFragment)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: CurrentUserDevicesQuery.OnGoogleDevice,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // The fragment's fields are written into the same object right after __typename, with no
    // enclosing key.
    VirtualFobAdapter.toJson(writer, customScalarAdapters, value.googleDeviceFragment)
  }
}
