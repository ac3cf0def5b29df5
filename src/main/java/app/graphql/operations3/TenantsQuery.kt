/*
 * Defines the paged Tenants GraphQL query for the Apollo runtime. UserDevicePageInputAdapter
 * writes the after cursor and userDeviceId, and TenantsDataAdapter reads the reply into Data. In
 * that reply, Tenants holds a PageInfo and a list of Node wrappers around shared fragments. To
 * walk every page, a caller feeds the endCursor selected through PageInfoFragment back in as after
 * for as long as hasNextPage is true.
 */
package app.graphql.operations3

import app.gql.fragments.PageInfoFragment
import app.gql.fragments.TenantFragment
import app.graphql.adapters.TenantsDataAdapter
import app.graphql.adapters.UserDevicePageInputAdapter
import app.graphql.operations.TenantsSelections
import app.graphql.schema.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * userDeviceId is not an argument of tenants. DOCUMENT passes it only to intercomBleDeviceKey
 * inside BuildingFragment.
 */
data class TenantsQuery(
  val after: Optional<String?>,
  val userDeviceId: Optional<String?>,
) : Query<TenantsQuery.Data> {
  override fun adapter(): Adapter<Data> = TenantsDataAdapter.obj() 

  override fun document(): String = 
    // id: 959b07303bdc41d391a0f40d8d5b6ff3a5f0b39842f4874f3f3285b11a88b4d8
    DOCUMENT

  override fun id(): String = "959b07303bdc41d391a0f40d8d5b6ff3a5f0b39842f4874f3f3285b11a88b4d8"

  override fun name(): String = "Tenants"

  override fun rootField(): CompiledField = CompiledField.Builder("data", QueryType.type)
    .selections(TenantsSelections.instance.tenantsField)
    .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    UserDevicePageInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * Both nodes and each of its elements may be null, so callers must check for null before reading
   * tenant data.
   */
  data class Tenants(
    val pageInfo: PageInfo,
    val nodes: List<Node?>?,
  )

  data class Data(
    val tenants: Tenants?,
  ) : Query.Data

  /**
   * __typename is selected beside the fragment spread. tenantFragment carries the Tenant fields,
   * including the nested unit, building and notificationPreference fragments.
   */
  data class Node(
    val __typename: String,
    val tenantFragment: TenantFragment,
  )

  data class PageInfo(
    val __typename: String,
    val pageInfoFragment: PageInfoFragment,
  )

  companion object {
    /**
     * Holds every fragment the query spreads, including those reached only through nesting, such
     * as UnitFragment and GeofenceFragment. Changing any fragment therefore means changing this
     * string.
     */
    val DOCUMENT: String
      get() = "query Tenants(\$after: String, \$userDeviceId: ID) { tenants(after: \$after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ...TenantFragment } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }  fragment UnitFragment on Unit { id label floorNumber }  fragment GeofenceFragment on Geofence { id centerLatitude centerLongitude radiusUnit radiusValue }  fragment BuildingFragment on Building { id guid name capabilities enabledIntegrations contactLabel contactPhoneNumber timeZone amenityReservationsFeeStrategy virtualKeysDurationPeriod suspended geofence { __typename ...GeofenceFragment } intercomBleDeviceKey(userDeviceId: \$userDeviceId) }  fragment NotificationPreferenceFragment on NotificationPreference { call doNotDisturb doorOpen message }  fragment TenantFragment on Tenant { id firstName lastName name inactiveAfter awayMessage pinCode legacyPinCode deliveryPassEnabled geofenceEnabled virtualKeyEnabled virtualFobEntryEnabled maintenanceRequestsEnabled unit { __typename ...UnitFragment } building { __typename ...BuildingFragment } notificationPreference { __typename ...NotificationPreferenceFragment } }"
  }
}
