/*
 * Describes one GraphQL query that looks up nodes by tenant id and, for tenants, reads one page of
 * their amenities, each either a key locker or a space. tenantIds and after go out through
 * TenantIdsInputAdapter2, and NodesAdapter2 reads the response into Data → Node → OnTenant →
 * Amenities. The endCursor in the returned PageInfoFragment is what a caller feeds back as after
 * for the next page. equals and hashCode compare only the two variables.
 */
package app.graphql.operations3

import app.gql.fragments.PageInfoFragment
import app.gql.fragments.TenantAmenityKeyLocker
import app.gql.fragments.TenantAmenitySpaceFragment
import app.graphql.adapters.NodesAdapter2
import app.graphql.adapters.TenantIdsInputAdapter2
import app.graphql.operations.TenantAmenities
import app.graphql.schema.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * after is an Optional: Absent omits the variable from the request, while Present(null) sends an
 * explicit null.
 */
class TenantAmenitiesQuery(
  val tenantIds: List<String>,
  val after: Optional<String?>
) : Query<TenantAmenitiesQuery.Data> {
  override fun document(): String = QUERY_DOCUMENT

  override fun name(): String = "TenantAmenities"

  override fun id(): String = "8e469a5d6344296bcf14fce1e5f933279d58b91d454acb396f4b21430d461658"

  /**
   * The root selection tree comes from TenantAmenities.rootFields, not from the nested data
   * classes below.
   */
  override fun rootField(): CompiledField = CompiledField.Builder("data",
      QueryType.type).selections(TenantAmenities.INSTANCE.rootFields).build()

  override fun adapter(): Adapter<Data> = NodesAdapter2.obj()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit {
    TenantIdsInputAdapter2.toJson(writer, customScalarAdapters, this)
  }

  override fun hashCode(): Int {
    var result = tenantIds.hashCode()
    result = 31 * result + after.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TenantAmenitiesQuery) return false

    if (tenantIds != other.tenantIds) return false

    if (after != other.after) return false

    return true
  }

  override fun toString(): String = "TenantAmenitiesQuery(tenantIds=$tenantIds, after=$after)"

  data class Data(
    val nodes: List<Node?>
  ) : Query.Data

  data class Node(
    val __typename: String,
    val id: String,
    val onTenant: OnTenant?
  )

  data class OnTenant(
    val amenities: Amenities?
  )

  data class Amenities(
    val pageInfo: PageInfo,
    val nodes: List<Node1?>?
  )

  /**
   * Each amenity item fills onAmenityKeyLocker or onAmenitySpace according to which inline type
   * condition its __typename matches; an item of any other type leaves both null.
   */
  data class Node1(
    val __typename: String,
    val onAmenityKeyLocker: OnAmenityKeyLocker?,
    val onAmenitySpace: OnAmenitySpace?
  )

  data class PageInfo(
    val __typename: String,
    val pageInfoFragment: PageInfoFragment
  )

  data class OnAmenityKeyLocker(
    val __typename: String,
    val tenantAmenityKeyLockerFragment: TenantAmenityKeyLocker
  )

  data class OnAmenitySpace(
    val __typename: String,
    val tenantAmenitySpaceFragment: TenantAmenitySpaceFragment
  )

  companion object {
    /**
     * Includes the three fragments it spreads, so the text is complete on its own; the
     * AmenityKeyLocker and AmenitySpace fragments select the same four fields.
     */
    val QUERY_DOCUMENT: String
      get() = "query TenantAmenities(${'$'}tenantIds: [ID!]!, ${'$'}after: String) { nodes(ids: ${'$'}tenantIds) { __typename id ... on Tenant { amenities(after: ${'$'}after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ... on AmenityKeyLocker { __typename ...TenantAmenityKeyLockerFragment } ... on AmenitySpace { __typename ...TenantAmenitySpaceFragment } } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }  fragment TenantAmenityKeyLockerFragment on AmenityKeyLocker { id name reservationsEnabled imageUrl }  fragment TenantAmenitySpaceFragment on AmenitySpace { id name reservationsEnabled imageUrl }"
  }
}
