/*
 * Converts one door-release event between JSON and TenantDoorReleaseFragment, one field at a time.
 * fromJson collects each recognized key into a local variable. It passes nested objects to
 * LicensePlateAdapter, TypenameAdapter and AccessDeviceAdapter, and each enum to its own adapter.
 * It builds the fragment once the object's keys run out. toJson writes the same eight keys in the
 * same order but never opens or closes an object, so the caller or an obj() wrapper must supply
 * the braces.
 */
package app.gql.fragments

import app.gql.adapter.DoorReleaseMethodsAdapter
import app.gql.adapter.DoorReleaseTypesAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.DoorReleaseMethodsEnum
import com.elnorel.gql.denizen.type.DoorReleaseTypesEnum

object AccessEventAdapter : Adapter<TenantDoorReleaseFragment> {
  const val BUFFER_SIZE: Int = 8

  /**
   * The position of a name in this list is the number selectName returns, so the order must match
   * the when branches in fromJson. Reordering one without the other stores values in the wrong
   * variables.
   */
  private val FIELD_NAMES: List<String> = listOf("id", "createdAt", "imageUrl", "licensePlate",
      "type", "method", "accessPoint", "device")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantDoorReleaseFragment {
    var id: String? = null
    var createdAt: Any? = null
    var imageUrl: String? = null
    var licensePlate: TenantDoorReleaseFragment.LicensePlate? = null
    var type: DoorReleaseTypesEnum? = null
    var method: DoorReleaseMethodsEnum? = null
    var accessPoint: TenantDoorReleaseFragment.AccessPoint? = null
    var device: TenantDoorReleaseFragment.Device? = null

    // Keys may arrive in any order, and each pass handles one key. Any result outside 0..7 ends
    // the loop. For {"createdAt":null,"id":"e1"} the loop sees 1, then 0, then stops, leaving
    // every other field null.
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
        2 -> imageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        3 -> licensePlate =
            LicensePlateAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        4 -> type = DoorReleaseTypesAdapter.nullable().fromJson(reader, customScalarAdapters)
        5 -> method = DoorReleaseMethodsAdapter.nullable().fromJson(reader,
            customScalarAdapters)
        // obj(true) hands the nested adapter a buffered object it may read more than once, while
        // licensePlate uses plain obj() and is streamed once.
        6 -> accessPoint =
            TypenameAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        7 -> device =
            AccessDeviceAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // id is the only required field. If its key never appeared, the !! throws NullPointerException
    // instead of building a fragment, while every other field simply stays null when absent.
    return TenantDoorReleaseFragment(
      id = id!!,
      createdAt = createdAt,
      imageUrl = imageUrl,
      licensePlate = licensePlate,
      type = type,
      method = method,
      accessPoint = accessPoint,
      device = device
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantDoorReleaseFragment
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("createdAt")
    NullableAnyAdapter.toJson(writer, customScalarAdapters, value.createdAt)
    writer.name("imageUrl")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.imageUrl)
    writer.name("licensePlate")
    LicensePlateAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.licensePlate)
    writer.name("type")
    DoorReleaseTypesAdapter.nullable().toJson(writer, customScalarAdapters, value.type)
    writer.name("method")
    DoorReleaseMethodsAdapter.nullable().toJson(writer, customScalarAdapters, value.method)
    writer.name("accessPoint")
    TypenameAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.accessPoint)
    writer.name("device")
    AccessDeviceAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.device)
  }
}
