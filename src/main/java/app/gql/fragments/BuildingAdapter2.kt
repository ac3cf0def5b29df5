/*
 * Converts a building's JSON object to a Building2 value and back for the Apollo GraphQL runtime.
 * fromJson keeps one nullable local per field, fills it as selectName walks the object's keys, and
 * builds Building2 only once the loop ends. writeBuilding writes the same thirteen keys in
 * FIELD_NAMES order, and toJson only delegates to it. Neither method opens or closes the JSON
 * object, so the caller must already be positioned inside it.
 */
package app.gql.fragments

import app.gql.adapter.AmenityReservationsFeeStrategiesAdapter
import app.gql.adapter.BuildingCapabilitiesAdapter
import app.gql.adapter.IntegrationsAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum
import com.elnorel.gql.denizen.type.BuildingCapabilitiesEnum
import com.elnorel.gql.denizen.type.IntegrationsEnum

object BuildingAdapter2 : Adapter<Building2> {
  /**
   * Each name's position here is the number of its branch in fromJson's when, so "timeZone" at
   * index 7 is stored by branch 7; reordering or inserting a name without renumbering the branches
   * would put values in the wrong fields.
   */
  private val FIELD_NAMES: List<String> = listOf("id", "guid", "name", "capabilities", "enabledIntegrations", "contactLabel", "contactPhoneNumber", "timeZone", "amenityReservationsFeeStrategy", "virtualKeysDurationPeriod", "suspended", "geofence", "intercomBleDeviceKey")

  /**
   * Keys may come in any order, and a key seen twice keeps its last value because each branch
   * simply reassigns the local.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Building2
      {
    var id: String? = null
    var guid: String? = null
    var name: String? = null
    var capabilities: List<BuildingCapabilitiesEnum>? = null
    var enabledIntegrations: List<IntegrationsEnum>? = null
    var contactLabel: String? = null
    var contactPhoneNumber: String? = null
    var timeZone: String? = null
    var amenityReservationsFeeStrategy: AmenityReservationsFeeStrategiesEnum? = null
    var virtualKeysDurationPeriod: Int? = null
    var suspended: Boolean? = null
    var geofence: Building2.Geofence2? = null
    var intercomBleDeviceKey: String? = null
    // The loop ends as soon as selectName returns a number outside 0..12; only the keys in
    // FIELD_NAMES fill a field.
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)

        1 -> guid = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        2 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        // The chain reads a JSON null as a null list and an array as a list whose items
        // BuildingCapabilitiesAdapter converts, so [] gives an empty list, not null.
        3 -> capabilities =
            BuildingCapabilitiesAdapter.list().nullable().fromJson(reader, customScalarAdapters)

        4 -> enabledIntegrations =
            IntegrationsAdapter.list().nullable().fromJson(reader, customScalarAdapters)

        5 -> contactLabel = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        6 -> contactPhoneNumber = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        7 -> timeZone = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        8 -> amenityReservationsFeeStrategy =
            AmenityReservationsFeeStrategiesAdapter.nullable().fromJson(reader, customScalarAdapters)

        9 -> virtualKeysDurationPeriod = NullableIntAdapter.fromJson(reader, customScalarAdapters)

        10 -> suspended = BooleanAdapter.fromJson(reader, customScalarAdapters)

        // A null geofence stays null; an object is read through NodeAdapter inside obj(true),
        // which handles the nested object's braces.
        11 -> geofence = NodeAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)

        12 -> intercomBleDeviceKey = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        else -> break
      }
    }
    return Building2(
      id = id!!,
      guid = guid,
      name = name,
      capabilities = capabilities,
      enabledIntegrations = enabledIntegrations,
      contactLabel = contactLabel,
      contactPhoneNumber = contactPhoneNumber,
      timeZone = timeZone,
      amenityReservationsFeeStrategy = amenityReservationsFeeStrategy,
      virtualKeysDurationPeriod = virtualKeysDurationPeriod,
      suspended = suspended!!,
      geofence = geofence,
      intercomBleDeviceKey = intercomBleDeviceKey
    )
  }

  /**
   * Every field is written, including nulls, so the output always has all thirteen keys, in
   * FIELD_NAMES order.
   */
  fun writeBuilding(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: Building2
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("guid")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.guid)
    writer.name("name")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
    writer.name("capabilities")
    BuildingCapabilitiesAdapter.list().nullable().toJson(writer, customScalarAdapters, value.capabilities)
    writer.name("enabledIntegrations")
    IntegrationsAdapter.list().nullable().toJson(writer, customScalarAdapters, value.enabledIntegrations)
    writer.name("contactLabel")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.contactLabel)
    writer.name("contactPhoneNumber")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.contactPhoneNumber)
    writer.name("timeZone")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.timeZone)
    writer.name("amenityReservationsFeeStrategy")
    AmenityReservationsFeeStrategiesAdapter.nullable().toJson(writer, customScalarAdapters, value.amenityReservationsFeeStrategy)
    writer.name("virtualKeysDurationPeriod")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.virtualKeysDurationPeriod)
    writer.name("suspended")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.suspended)
    writer.name("geofence")
    NodeAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.geofence)
    writer.name("intercomBleDeviceKey")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.intercomBleDeviceKey)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: Building2
  ) {
    // Reading and writing share one field list, so a key added to one direction must be added to
    // the other.
    writeBuilding(writer, customScalarAdapters, value)
  }

  const val SIZE: Int = 8
}
