/*
 * Fetches one page of the signed-in user's devices. PaginationInputAdapter writes the after cursor
 * and the first count as variables, the server runs DOCUMENT, and CurrentUserAdapter reads the
 * reply into Data, then CurrentUser, then Devices. Each device node carries its __typename, and
 * only GoogleDevice nodes get the fragment fields through onGoogleDevice. PageInfo holds
 * hasNextPage and endCursor, so the next page comes from a new instance whose after is that
 * endCursor.
 */
package app.graphql.operations3

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.gql.fragments.AccessPointQueries
import app.gql.fragments.PageInfoFragment
import app.graphql.adapters.CurrentUserAdapter
import app.graphql.adapters.PaginationInputAdapter
import app.graphql.operations.CurrentUserDevicesSelections
import app.graphql.schema.QueryType

@Suppress("warnings")
data class CurrentUserDevicesQuery(
  val after: Optional<String?>,
  val first: Optional<Int?>,
) : Query<CurrentUserDevicesQuery.Data> {
  /**
   * Fixed operation id that can stand in for the DOCUMENT text, so it has to be kept in step with
   * DOCUMENT whenever the query text changes.
   */
  override fun id(): String = "7bb32adaf9486ffbd1a02de91f4f1fa0910d7c27367c3a313b2b367bec418ef4"

  override fun name(): String = "CurrentUserDevices"

  override fun document(): String = DOCUMENT

  override fun adapter(): Adapter<Data> = CurrentUserAdapter.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = QueryType.type
  ).selections(CurrentUserDevicesSelections.instance.currentUserField).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    PaginationInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  data class CurrentUser(
    val devices: Devices,
  )

  /**
   * onGoogleDevice is set only when the node's concrete type is GoogleDevice, matching the inline
   * fragment in DOCUMENT, and it is null for any other type.
   */
  data class Node(
    val __typename: String,
    val onGoogleDevice: OnGoogleDevice?,
  )

  data class OnGoogleDevice(
    val __typename: String,
    val googleDeviceFragment: AccessPointQueries,
  )

  data class Data(
    val currentUser: CurrentUser,
  ) : Query.Data

  data class PageInfo(
    val __typename: String,
    val pageInfoFragment: PageInfoFragment,
  )

  /**
   * Both the nodes list and each entry in it may be null, so callers have to check both before
   * reading a device.
   */
  data class Devices(
    val nodes: List<Node?>?,
    val pageInfo: PageInfo,
  )

  companion object {
    val DOCUMENT: String
      get() = "query CurrentUserDevices(${'$'}after: String, ${'$'}first: Int) { currentUser { devices(after: ${'$'}after, first: ${'$'}first) { nodes { __typename ... on GoogleDevice { __typename ...GoogleDeviceFragment } } pageInfo { __typename ...PageInfoFragment } } } }  fragment GoogleDeviceFragment on GoogleDevice { id active createdAt virtualFob { id } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }"
  }
}
