package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum
import com.elnorel.gql.denizen.type.BuildingCapabilitiesEnum
import com.elnorel.gql.denizen.type.IntegrationsEnum

/**
 * The basic information of the building
 */
data class Building2(
  /**
   * The ID of the object.
   */
  val id: String,
  val guid: String?,
  /**
   * Name
   */
  val name: String?,
  /**
   * Capabilities of the Building
   */
  val capabilities: List<BuildingCapabilitiesEnum>?,
  /**
   * Enabled integrations
   */
  val enabledIntegrations: List<IntegrationsEnum>?,
  /**
   * Contact label
   */
  val contactLabel: String?,
  /**
   * contact phone number
   */
  val contactPhoneNumber: String?,
  /**
   * The time zone the building resides in
   */
  val timeZone: String?,
  /**
   * Strategy for applying fees to amenity reservations
   */
  val amenityReservationsFeeStrategy: AmenityReservationsFeeStrategiesEnum?,
  /**
   * Period of time a virtual key will last
   */
  val virtualKeysDurationPeriod: Int?,
  /**
   * Specifies whether or not building is suspended
   */
  val suspended: Boolean,
  /**
   * The Building's Geofence
   */
  val geofence: Geofence2?,
  /**
   * Contains intercom's ble key
   */
  val intercomBleDeviceKey: String?
) : Executable.Data {
  /**
   * Prints every field, including the nested geofence through its own toString, under the label
   * BuildingFragment rather than the class name.
   */
  override fun toString(): String = "BuildingFragment(id=$id, guid=$guid, name=$name, capabilities=$capabilities, enabledIntegrations=$enabledIntegrations, contactLabel=$contactLabel, contactPhoneNumber=$contactPhoneNumber, timeZone=$timeZone, amenityReservationsFeeStrategy=$amenityReservationsFeeStrategy, virtualKeysDurationPeriod=$virtualKeysDurationPeriod, suspended=$suspended, geofence=$geofence, intercomBleDeviceKey=$intercomBleDeviceKey)"

  /**
   * Pairs the geofence fragment data with the __typename the response gave for it. Both values are
   * non-null, so a geofence that is present always carries them.
   */
  data class Geofence2(
    val __typename: String,
    val geofenceFragment: GeofenceFragment
  ) {
    override fun toString(): String = "Geofence(__typename=${__typename}, geofenceFragment=$geofenceFragment)"
  }
}
