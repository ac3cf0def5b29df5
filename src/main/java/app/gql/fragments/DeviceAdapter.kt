/*
 * Converts a smart lock's JSON object to a SmartLockFragment value and back for the Apollo GraphQL
 * runtime. fromJson keeps one nullable local per field, fills it as selectName walks the object's
 * keys, and builds the fragment once the loop ends. writeDevice writes all fourteen keys in
 * FIELD_NAMES order, and toJson only delegates to it. The caller must already be inside the JSON
 * object, because neither direction writes or reads its braces.
 */
package app.gql.fragments

import app.gql.adapter.SmartLockCapabilitiesAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.elnorel.gql.denizen.type.SmartLockCapabilitiesEnum

object DeviceAdapter : Adapter<SmartLockFragment> {
  /**
   * A name's index must equal its branch number in fromJson: "batteryLevel" is index 9 and is
   * stored by branch 9, so the list and the branches must change together.
   */
  private val FIELD_NAMES: List<String> = listOf("id", "name", "brand",
      "legacyDeviceId", "capabilities", "atUnitDoors", "inSync", "online", "wifiEnabled",
      "batteryLevel", "accessLogSyncedAt", "inSyncAt", "outOfSyncAt", "details")

  /**
   * Keys may come in any order, and a repeated key keeps its last value because each branch
   * reassigns its local.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      SmartLockFragment {
    var id: String? = null
    var name: String? = null
    var brand: String? = null
    var legacyDeviceId: Int? = null
    var capabilities: List<SmartLockCapabilitiesEnum>? = null
    var atUnitDoors: Boolean? = null
    var inSync: Boolean? = null
    var online: Boolean? = null
    var wifiEnabled: Boolean? = null
    var batteryLevel: Int? = null
    var accessLogSyncedAt: Any? = null
    var inSyncAt: Any? = null
    var outOfSyncAt: Any? = null
    var details: SmartLockFragment.Details? = null
    // Any selectName result outside 0..13 stops the loop, and only the listed keys fill a field.
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)

        1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        2 -> brand = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        3 -> legacyDeviceId = NullableIntAdapter.fromJson(reader, customScalarAdapters)

        4 -> capabilities =
            SmartLockCapabilitiesAdapter.list().nullable().fromJson(reader, customScalarAdapters)

        5 -> atUnitDoors = BooleanAdapter.fromJson(reader, customScalarAdapters)

        6 -> inSync = BooleanAdapter.fromJson(reader, customScalarAdapters)

        7 -> online = BooleanAdapter.fromJson(reader, customScalarAdapters)

        8 -> wifiEnabled = BooleanAdapter.fromJson(reader, customScalarAdapters)

        9 -> batteryLevel = NullableIntAdapter.fromJson(reader, customScalarAdapters)

        // The three timestamp fields go through NullableAnyAdapter, so each JSON value is kept as
        // an untyped Any? and written back the same way, with no date parsing here.
        10 -> accessLogSyncedAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)

        11 -> inSyncAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)

        12 -> outOfSyncAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)

        // A null details stays null; an object is read by SmartLockDetailsAdapter inside
        // obj(true), which handles the nested object's braces.
        13 -> details = SmartLockDetailsAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)

        else -> break
      }
    }
    // id and the four booleans atUnitDoors, inSync, online and wifiEnabled are non-null, so if any
    // of those five keys is missing, its !! throws a NullPointerException.
    return SmartLockFragment(
      id = id!!,
      name = name,
      brand = brand,
      legacyDeviceId = legacyDeviceId,
      capabilities = capabilities,
      atUnitDoors = atUnitDoors!!,
      inSync = inSync!!,
      online = online!!,
      wifiEnabled = wifiEnabled!!,
      batteryLevel = batteryLevel,
      accessLogSyncedAt = accessLogSyncedAt,
      inSyncAt = inSyncAt,
      outOfSyncAt = outOfSyncAt,
      details = details
    )
  }

  /**
   * Null fields are written as JSON null rather than left out, so every key always appears.
   */
  fun writeDevice(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: SmartLockFragment
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("name")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
    writer.name("brand")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.brand)
    writer.name("legacyDeviceId")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.legacyDeviceId)
    writer.name("capabilities")
    SmartLockCapabilitiesAdapter.list().nullable().toJson(writer, customScalarAdapters, value.capabilities)
    writer.name("atUnitDoors")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.atUnitDoors)
    writer.name("inSync")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.inSync)
    writer.name("online")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.online)
    writer.name("wifiEnabled")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.wifiEnabled)
    writer.name("batteryLevel")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.batteryLevel)
    writer.name("accessLogSyncedAt")
    NullableAnyAdapter.toJson(writer, customScalarAdapters, value.accessLogSyncedAt)
    writer.name("inSyncAt")
    NullableAnyAdapter.toJson(writer, customScalarAdapters, value.inSyncAt)
    writer.name("outOfSyncAt")
    NullableAnyAdapter.toJson(writer, customScalarAdapters, value.outOfSyncAt)
    writer.name("details")
    SmartLockDetailsAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.details)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: SmartLockFragment
  ) {
    // Reading and writing share one field list, so a key added to one direction must also be added
    // to the other.
    writeDevice(writer, customScalarAdapters, value)
  }

  const val SIZE: Int = 8
}
