/*
 * Fetches, for each requested node id, the ralvaTia page of a Tenant node, with its page info and
 * smart lock entries. Variables go out through IdsInputAdapter2, and the reply comes back through
 * NodesWrapperAdapter as nested data classes, from Data to Node to OnTenant to RalvaTia to Node1.
 * The after variable is passed straight to ralvaTia, and PageInfoFragment selects hasNextPage and
 * endCursor, so a further page is fetched by running this query again with a new after value.
 */
package app.graphql.operations3

import app.gql.fragments.PageInfoFragment
import app.gql.fragments.SmartLockFragment
import app.graphql.adapters.IdsInputAdapter2
import app.graphql.adapters.NodesWrapperAdapter
import app.graphql.operations.TenantRalvaTiaSelections
import app.graphql.schema.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * Unlike the mutation's optional variable, these two Optional parameters have no default, so
 * callers must pass Optional.Absent themselves to leave them out of the request.
 */
data class TenantRalvaTiaQuery(
    val ids: List<String>,
    val excludeAccessPointLocks: Optional<Boolean?>,
    val after: Optional<String?>,
) : Query<TenantRalvaTiaQuery.Data> {
  override fun document(): String = DOCUMENT

  override fun name(): String = "TenantRalvaTia"

  override fun id(): String = "b0d5b2d29f8a1bb3f59fd003e7f659e5ce00cf4d92b1f7af0553f19c262bb1e0"

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    IdsInputAdapter2.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = NodesWrapperAdapter.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = QueryType.type
  ).selections(TenantRalvaTiaSelections.instance.nodesField).build()

  data class Data(
    val nodes: List<Node?>,
  ) : Query.Data

  /**
   * onTenant is null for any returned node that is not a Tenant, because ralvaTia is reached
   * only through the Tenant type condition.
   */
  data class Node(
    val __typename: String,
    val id: String,
    val onTenant: OnTenant?,
  )

  data class OnTenant(
    val ralvaTia: RalvaTia?,
  )

  data class RalvaTia(
    val pageInfo: PageInfo,
    val nodes: List<Node1?>?,
  )

  data class PageInfo(
    val __typename: String,
    val pageInfoFragment: PageInfoFragment,
  )

  /**
   * Lock fields are read through smartLockFragment, and __typename is kept alongside it because
   * the document selects it.
   */
  data class Node1(
    val __typename: String,
    val smartLockFragment: SmartLockFragment,
  )

  companion object {
    /**
     * Both fragment definitions must stay in this text because the operation spreads them by name.
     * Lock details come back only for the Lorneno and Yale detail types.
     */
    val DOCUMENT: String
      get() =
          "query TenantRalvaTia(\$ids: [ID!]!, \$excludeAccessPointLocks: Boolean, \$after: String) { nodes(ids: \$ids) { __typename id ... on Tenant { ralvaTia(excludeAccessPointLocks: \$excludeAccessPointLocks, after: \$after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ...SmartLockFragment } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }  fragment SmartLockFragment on SmartLock { id name brand legacyDeviceId capabilities atUnitDoors inSync online wifiEnabled batteryLevel accessLogSyncedAt inSyncAt outOfSyncAt details { __typename ... on LornenoSmartLockDetails { deviceId siteId } ... on YaleSmartLockDetails { houseId lockId serialNumber } } }"
  }
}
