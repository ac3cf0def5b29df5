/*
 * Reads and writes AccessPointFragment, an access point with its scalar settings and its nested
 * schedules, access times, building, devices and reservations. fromJson walks the object's keys
 * once, sends each one to the adapter for its type, and builds the fragment when the walk ends.
 * write emits all twelve keys in a fixed order. Nested objects whose adapters rewind the reader
 * are wrapped with obj(true).
 */
package app.gql.fragments

import app.gql.adapter.AccessPointCapabilitiesAdapter
import com.elnorel.gql.denizen.type.AccessPointCapabilitiesEnum
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object AccessPointAdapter : Adapter<AccessPointFragment> {
  /**
   * Each name's position is the index selectName returns. Every when branch below must keep the
   * same number as its entry here, or values land in the wrong fields.
   */
  private val RESPONSE_NAMES = listOf("id", "legacyId", "name", "capabilities", "openDuration", "online", "inOpenHours",
            "doorOpenSchedules", "accessTimes", "building", "devices", "reservations")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessPointFragment {
    // Every field starts as null, so a key missing from the JSON and a key sent as JSON null end
    // up the same, except for id.
    var id: String? = null
    var legacyId: String? = null
    var name: String? = null
    var capabilities: List<AccessPointCapabilitiesEnum>? = null
    var openDuration: Int? = null
    var online: Boolean? = null
    var inOpenHours: Boolean? = null
    var doorOpenSchedules: List<AccessPointFragment.DoorOpenSchedule>? = null
    var accessTimes: List<AccessPointFragment.AccessTime>? = null
    var building: AccessPointFragment.Building? = null
    var devices: AccessPointFragment.Devices? = null
    var reservations: AccessPointFragment.Reservations? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> legacyId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // The wrappers apply from the inside out: each element goes through
        // AccessPointCapabilitiesAdapter, list() reads the array, and nullable() lets the whole
        // value be JSON null.
        3 -> capabilities = AccessPointCapabilitiesAdapter.list().nullable().fromJson(reader, customScalarAdapters)
        4 -> openDuration = NullableIntAdapter.fromJson(reader, customScalarAdapters)
        5 -> online = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
        6 -> inOpenHours = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
        // obj(true) buffers the nested object so its adapter can rewind. CredentialAdapter and
        // BuildingFragmentAdapter both call rewind after reading __typename.
        7 -> doorOpenSchedules = TypedNodeAdapter.obj(true).list().nullable().fromJson(reader, customScalarAdapters)
        8 -> accessTimes = CredentialAdapter.obj(true).list().nullable().fromJson(reader, customScalarAdapters)
        9 -> building = BuildingFragmentAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        // Unlike its neighbours, this object is read without buffering, through plain obj().
        10 -> devices = NodeContainerAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        11 -> reservations = TypedFragmentAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // id is the one required field. If it never appeared, !! throws NullPointerException.
    return AccessPointFragment(
        id = id!!,
        legacyId = legacyId,
        name = name,
        capabilities = capabilities,
        openDuration = openDuration,
        online = online,
        inOpenHours = inOpenHours,
        doorOpenSchedules = doorOpenSchedules,
        accessTimes = accessTimes,
        building = building,
        devices = devices,
        reservations = reservations
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointFragment) =
    write(writer, customScalarAdapters, value)

  /**
   * Like toJson, this writes only name/value pairs, and opening and closing the enclosing object
   * is left to the caller.
   */
  fun write(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: AccessPointFragment
  ) {

    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    writer.name("legacyId")
    // Null values are written as JSON null rather than skipped, so every key appears in the
    // output.
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.legacyId)

    writer.name("name")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)

    writer.name("capabilities")
    AccessPointCapabilitiesAdapter.list().nullable().toJson(writer, customScalarAdapters, value.capabilities)

    writer.name("openDuration")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.openDuration)

    writer.name("online")
    NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.online)

    writer.name("inOpenHours")
    NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.inOpenHours)

    writer.name("doorOpenSchedules")
    TypedNodeAdapter.obj(true).list().nullable().toJson(writer, customScalarAdapters, value.doorOpenSchedules)

    writer.name("accessTimes")
    CredentialAdapter.obj(true).list().nullable().toJson(writer, customScalarAdapters, value.accessTimes)

    writer.name("building")
    BuildingFragmentAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.building)

    writer.name("devices")
    NodeContainerAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.devices)

    writer.name("reservations")
    TypedFragmentAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.reservations)
  }
}
