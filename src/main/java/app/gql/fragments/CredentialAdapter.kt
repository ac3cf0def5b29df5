/*
 * Reads and writes AccessPointFragment.AccessTime: the object's __typename plus a TimeRestriction
 * that TimeRestrictionAdapter parses from the same object. fromJson reads __typename, rewinds and
 * parses the restriction whatever the type. write emits __typename followed by the fields from
 * TimeRestrictionAdapter.writeTimeRestriction.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object CredentialAdapter : Adapter<AccessPointFragment.AccessTime> {
  private val TYPENAME_LIST = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessPointFragment.AccessTime {
    var typename: String? = null
    var timeRestrictionFragment: TimeRestriction? = null

    while (true) {
      when (reader.selectName(TYPENAME_LIST)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Goes back to the start of the object so TimeRestrictionAdapter reads all of its fields.
    // AccessPointAdapter wraps this adapter in obj(true) so the reader can do this.
    reader.rewind()
    // TimeRestrictionFragment
    timeRestrictionFragment = TimeRestrictionAdapter.fromJson(reader, customScalarAdapters)

    // A missing __typename throws NullPointerException here.
    return AccessPointFragment.AccessTime(
        __typename = typename!!,
        timeRestrictionFragment = timeRestrictionFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointFragment.AccessTime) =
    write(writer, customScalarAdapters, value)

  fun write(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: AccessPointFragment.AccessTime
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    TimeRestrictionAdapter.writeTimeRestriction(writer, customScalarAdapters, value.timeRestrictionFragment)
  }
}
