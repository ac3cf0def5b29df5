/*
 * Maps the Lpr settings of a tenant: a nullable vehicle access tool limit and two required flags.
 * fromJson gathers the three fields in any order by their index in RESPONSE_NAMES, then insists
 * that both flags are present. toJson writes all three keys back in list order.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantLprSettingsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object VehicleSettingsAdapter : Adapter<TenantLprSettingsQuery.LprSettingsOnTenant> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantLprSettingsQuery.LprSettingsOnTenant {
    var _vehicleAccessToolLimit: Int? = null
    var _vehicleAccessToolsEnabled: Boolean? = null
    var _vehicleVisitorPassesEnabled: Boolean? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // NullableIntAdapter accepts a JSON null, and the variable also stays null when the key is
        // missing, so both cases give a null limit.
        0 -> _vehicleAccessToolLimit = NullableIntAdapter.fromJson(reader, customScalarAdapters)
        1 -> _vehicleAccessToolsEnabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
        2 -> _vehicleVisitorPassesEnabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // For
    // {"vehicleAccessToolLimit":null,"vehicleAccessToolsEnabled":true,"vehicleVisitorPassesEnabled":false},
    // the result is (null, true, false). Leaving out either flag key makes its !! throw
    // NullPointerException.
    return TenantLprSettingsQuery.LprSettingsOnTenant(
        vehicleAccessToolLimit = _vehicleAccessToolLimit,
        vehicleAccessToolsEnabled = _vehicleAccessToolsEnabled!!,
        vehicleVisitorPassesEnabled = _vehicleVisitorPassesEnabled!!
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantLprSettingsQuery.LprSettingsOnTenant
  ) {
    writer.name("vehicleAccessToolLimit")
    // The limit key is written even when its value is null, so the output always holds all three
    // keys.
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.vehicleAccessToolLimit)
    writer.name("vehicleAccessToolsEnabled")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.vehicleAccessToolsEnabled)
    writer.name("vehicleVisitorPassesEnabled")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.vehicleVisitorPassesEnabled)
  }

  /**
   * Each name's position is its branch index in fromJson, so entries must stay in step with the
   * when cases.
   */
  private val RESPONSE_NAMES: List<String> = listOf(
    "vehicleAccessToolLimit",
    "vehicleAccessToolsEnabled",
    "vehicleVisitorPassesEnabled",
  )
}
