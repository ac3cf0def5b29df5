/*
 * Holds tenant data read from a response. unit, building and notificationPreference are wrapped in
 * nested classes that pair __typename with fragment data.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable

data class TenantFragment(
  val id: String,
  val firstName: String?,
  val lastName: String?,
  val name: String?,
  val inactiveAfter: Any?,
  val awayMessage: String?,
  val pinCode: String?,
  val legacyPinCode: String?,
  val deliveryPassEnabled: Boolean?,
  val geofenceEnabled: Boolean,
  val virtualKeyEnabled: Boolean,
  val virtualFobEntryEnabled: Boolean,
  val maintenanceRequestsEnabled: Boolean,
  val unit: Unit?,
  val building: Building2?,
  val notificationPreference: NotificationPreference?,
) : Executable.Data {
  /**
   * Within TenantFragment, Unit names this class rather than kotlin.Unit.
   */
  data class Unit(
    val __typename: String,
    val unitFragment: UnitFragment,
  )

  /**
   * This name hides the top-level Building2, hence the qualified type of buildingFragment.
   */
  data class Building2(
    val __typename: String,
    val buildingFragment: app.gql.fragments.Building2,
  )

  data class NotificationPreference(
    val __typename: String,
    val notificationPreferenceFragment: NotificationPreferenceFragment,
  )
}
