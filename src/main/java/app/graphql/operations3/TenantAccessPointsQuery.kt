/*
 * Describes one GraphQL query that looks up nodes by id and, for those that are tenants, reads one
 * page of their access points. serializeVariables hands ids, after and userDeviceId to
 * DeviceIdsInputAdapter, and adapter() reads the response into the nested Data → Node2 → OnTenant
 * → AccessPoints tree. To fetch the next page, a caller passes the endCursor from the returned
 * PageInfoFragment back in as after. equals and hashCode cover exactly the three variables, so two
 * instances with the same inputs compare equal.
 */
package app.graphql.operations3

import app.gql.fragments.AccessPointFragment
import app.gql.fragments.PageInfoFragment
import app.graphql.adapters.DeviceIdsInputAdapter
import app.graphql.adapters.NodesDataAdapter2
import app.graphql.operations.TenantNodesSelections
import app.graphql.schema.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * In Apollo, Optional.Absent leaves a variable out of the request, while Optional.Present(null)
 * sends an explicit null; userDeviceId is read only by intercomBleDeviceKey inside
 * BuildingFragment.
 */
class TenantAccessPointsQuery(
  val ids: List<String>,
  val after: Optional<String?>,
  val userDeviceId: Optional<String?>
) : Query<TenantAccessPointsQuery.Data> {
  override fun document(): String = QUERY_DOCUMENT

  override fun name(): String = "TenantAccessPoints"

  override fun id(): String = "19f7f87f4da67bfb966717d1c909b556a56adc11c1b3c5b70d92f2e05857ffe2"

  /**
   * Builds the root "data" field on the query type, taking its selection tree from
   * TenantNodesSelections rather than from the data classes below.
   */
  override fun rootField(): CompiledField = CompiledField.Builder("data",
      QueryType.type).selections(TenantNodesSelections.INSTANCE.selections).build()

  override fun adapter(): Adapter<Data> = NodesDataAdapter2.obj()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit {
    // Variable encoding is delegated to DeviceIdsInputAdapter, which is passed this whole query
    // instance.
    DeviceIdsInputAdapter.writeValue(writer, customScalarAdapters, this)
  }

  /**
   * Combines the three variables with the usual multiply-by-31 scheme; it must hash the same
   * fields that equals compares, or equal queries could land in different hash buckets.
   */
  override fun hashCode(): Int {
    var result = ids.hashCode()
    result = 31 * result + after.hashCode()
    result = 31 * result + userDeviceId.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TenantAccessPointsQuery) return false

    if (ids != other.ids) return false

    if (after != other.after) return false

    if (userDeviceId != other.userDeviceId) return false

    return true
  }

  override fun toString(): String =
      "TenantAccessPointsQuery(ids=$ids, after=$after, userDeviceId=$userDeviceId)"

  data class Data(
    val nodes: List<Node2?>
  ) : Query.Data

  /**
   * onTenant is filled only when the node matches the Tenant inline fragment; for any other node
   * type it is null.
   */
  data class Node2(
    val __typename: String,
    val id: String,
    val onTenant: OnTenant?
  )

  data class OnTenant(
    val accessPoints: AccessPoints?
  )

  data class AccessPoints(
    val pageInfo: PageInfo,
    val nodes: List<Node1?>?
  )

  data class Node1(
    val __typename: String,
    val accessPointFragment: AccessPointFragment
  )

  data class PageInfo(
    val __typename: String,
    val pageInfoFragment: PageInfoFragment
  )

  companion object {
    /**
     * The string is rebuilt on each read and carries every fragment the query uses, including
     * those nested inside AccessPointFragment and BuildingFragment; ${'$'} yields a literal dollar
     * sign inside the Kotlin string.
     */
    val QUERY_DOCUMENT: String
      get() = "query TenantAccessPoints(${'$'}ids: [ID!]!, ${'$'}after: String, ${'$'}userDeviceId: ID) { nodes(ids: ${'$'}ids) { __typename id ... on Tenant { accessPoints(after: ${'$'}after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ...AccessPointFragment } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }  fragment TimeRestrictionFragment on TimeRestriction { from to days }  fragment GeofenceFragment on Geofence { id centerLatitude centerLongitude radiusUnit radiusValue }  fragment BuildingFragment on Building { id guid name capabilities enabledIntegrations contactLabel contactPhoneNumber timeZone amenityReservationsFeeStrategy virtualKeysDurationPeriod suspended geofence { __typename ...GeofenceFragment } intercomBleDeviceKey(userDeviceId: ${'$'}userDeviceId) }  fragment AccessPointReservationFragment on ReservationUnionConnection { nodes { __typename ... on AnonymousReservation { id startsAt endsAt } ... on Reservation { id startsAt endsAt amenity { id } } } }  fragment AccessPointFragment on AccessPoint { id legacyId name capabilities openDuration online inOpenHours doorOpenSchedules { __typename ...TimeRestrictionFragment } accessTimes { __typename ...TimeRestrictionFragment } building { __typename ...BuildingFragment } devices { nodes { __typename ... on Intercom { id name serialNumber } ... on CloudBasedAccessController { readerSerialNumbers } } } reservations { __typename ...AccessPointReservationFragment } }"
  }
}
