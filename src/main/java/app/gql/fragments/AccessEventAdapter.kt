package app.gql.fragments

import app.gql.adapter.DoorReleaseMethodsAdapter
import app.gql.adapter.DoorReleaseTypesAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.DoorReleaseMethodsEnum
import com.elnorel.gql.denizen.type.DoorReleaseTypesEnum

/**
 * Maps a door release event. Only id is required; every other field may be null or absent.
 */
object AccessEventAdapter : Adapter<TenantDoorReleaseFragment> {
  const val BUFFER_SIZE: Int = 8

  /**
   * Eight names matched by index 0..7 in fromJson. Their order must follow the when branches.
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
    var device: TenantDoorReleaseFragment.Device2? = null

    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
        // createdAt has no typed adapter here, so it keeps whatever NullableAnyAdapter produces: a
        // string, number, boolean, map, list or null.
        1 -> createdAt = Adapters.NullableAnyAdapter.fromJson(reader, customScalarAdapters)
        2 -> imageUrl = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // A present licensePlate object still goes through LicensePlateAdapter, whose required
        // fields throw if missing. Only a JSON null or an absent key yields null.
        3 -> licensePlate =
            Adapters.nullable(Adapters.obj(LicensePlateAdapter)).fromJson(reader, customScalarAdapters)
        // type and method are enum-typed. Conversion between the JSON value and the enum is left
        // to the imported adapters.
        4 -> type = Adapters.nullable(DoorReleaseTypesAdapter).fromJson(reader, customScalarAdapters)
        5 -> method = Adapters.nullable(DoorReleaseMethodsAdapter).fromJson(reader,
            customScalarAdapters)
        // accessPoint is parsed with TypenameAdapter, and device with AccessDeviceAdapter.
        6 -> accessPoint =
            Adapters.nullable(Adapters.obj(TypenameAdapter, synthesizeNull=true)).fromJson(reader, customScalarAdapters)
        7 -> device =
            Adapters.nullable(Adapters.obj(AccessDeviceAdapter, synthesizeNull=true)).fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Only id is checked with `!!`. A response lacking every other field still produces a
    // fragment.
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

  /**
   * Writes fields in FIELD_NAMES order. Null values become JSON nulls rather than being omitted.
   */
  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantDoorReleaseFragment
  ) {
    writer.name("id")
    Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("createdAt")
    Adapters.NullableAnyAdapter.toJson(writer, customScalarAdapters, value.createdAt)
    writer.name("imageUrl")
    Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.imageUrl)
    writer.name("licensePlate")
    Adapters.nullable(Adapters.obj(LicensePlateAdapter)).toJson(writer, customScalarAdapters, value.licensePlate)
    writer.name("type")
    Adapters.nullable(DoorReleaseTypesAdapter).toJson(writer, customScalarAdapters, value.type)
    writer.name("method")
    Adapters.nullable(DoorReleaseMethodsAdapter).toJson(writer, customScalarAdapters, value.method)
    writer.name("accessPoint")
    Adapters.nullable(Adapters.obj(TypenameAdapter, synthesizeNull=true)).toJson(writer, customScalarAdapters, value.accessPoint)
    writer.name("device")
    Adapters.nullable(Adapters.obj(AccessDeviceAdapter, synthesizeNull=true)).toJson(writer, customScalarAdapters, value.device)
  }
}
