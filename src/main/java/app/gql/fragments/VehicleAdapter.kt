/*
 * Converts a vehicle record between JSON and VehicleFragment. fromJson gathers the seven known
 * keys into local variables in whatever order they arrive and passes the plate issuer object to
 * AddressAdapter. It builds the fragment at the end. toJson writes the keys back in FIELD_NAMES
 * order into an object the caller has opened.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object VehicleAdapter : Adapter<VehicleFragment> {
  const val BUFFER_SIZE: Int = 8

  /**
   * Positions here are the branch numbers in fromJson; for example, licensePlateIssuer is 2 and
   * color is 6.
   */
  private val FIELD_NAMES: List<String> =
  listOf("id", "licensePlateNumber", "licensePlateIssuer", "make", "model", "type", "color")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      VehicleFragment {
    var id: String? = null
    var licensePlateNumber: String? = null
    var licensePlateIssuer: VehicleFragment.LicensePlateIssuer? = null
    var make: String? = null
    var model: String? = null
    var type: String? = null
    var color: String? = null

    // The loop ends on the first selectName result outside 0..6.
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> licensePlateNumber = StringAdapter.fromJson(reader, customScalarAdapters)
        // Unlike the string fields after it, the issuer has no nullable() wrapper, so it is read
        // as a required object.
        2 -> licensePlateIssuer = AddressAdapter.obj().fromJson(reader, customScalarAdapters)
        3 -> make = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        4 -> model = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        5 -> type = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        6 -> color = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // id, licensePlateNumber and licensePlateIssuer are required and throw through !! when absent,
    // while make, model, type and color stay null. For {"id":"v1","licensePlateNumber":"X"} the
    // issuer check throws.
    return VehicleFragment(
      id = id!!,
      licensePlateNumber = licensePlateNumber!!,
      licensePlateIssuer = licensePlateIssuer!!,
      make = make,
      model = model,
      type = type,
      color = color
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: VehicleFragment
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("licensePlateNumber")
    StringAdapter.toJson(writer, customScalarAdapters, value.licensePlateNumber)
    writer.name("licensePlateIssuer")
    AddressAdapter.obj().toJson(writer, customScalarAdapters, value.licensePlateIssuer)
    writer.name("make")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.make)
    writer.name("model")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.model)
    writer.name("type")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.type)
    writer.name("color")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.color)
  }
}
