/*
 * Fetches one node by id with the FetchSmartLock query and reads it as a SmartLock when it is one.
 * IdInputAdapter writes the single id variable, and NodeWrapperAdapter parses the reply into Data.
 * Node always carries the typename and id, and the lock's fields are reached through onSmartLock
 * and then the shared SmartLockFragment. rootField() supplies Apollo with the compiled selections
 * from NodeSmartLockSelections.
 */
package app.graphql.operations3

import app.graphql.adapters.IdInputAdapter
import app.graphql.adapters.NodeWrapperAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.gql.fragments.SmartLockFragment
import app.graphql.schema.QueryType
import app.graphql.operations.NodeSmartLockSelections

public data class FetchSmartLockQuery(
  public val id: String,
) : Query<FetchSmartLockQuery.Data> {
  public override fun id(): String = "e6d4f0d3fc9af506d4d5d6eacbfb688e12dc8f26685b70ff1b23b60f6f0e487e"

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = "FetchSmartLock"

  public override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters): Unit {
    IdInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * The obj() wrapper lets the generated adapter read and write Data as a JSON object.
   */
  public override fun adapter(): Adapter<Data> = NodeWrapperAdapter.obj()

  public override fun rootField(): CompiledField =
      CompiledField.Builder("data", QueryType.type)
      .selections(NodeSmartLockSelections.INSTANCE.selections)
      .build()


  public data class Data(
    public val node: Node?,
  ) : Query.Data

  /**
   * __typename and id are non-null for any node type. onSmartLock is filled only when the returned
   * node is a SmartLock, so for any other type, or a missing node, callers see null.
   */
  public data class Node(
    public val __typename: String,
    public val id: String,
    public val onSmartLock: OnSmartLock?,
  )

  /**
   * Holding the fields as SmartLockFragment means any other operation that spreads the same
   * fragment yields the same Kotlin type.
   */
  public data class OnSmartLock(
    public val __typename: String,
    public val smartLockFragment: SmartLockFragment,
  )

  public companion object {
    /**
     * The fragment definition is appended after the query text. Inside it, details is read through
     * inline fragments for each concrete details type, so the fields present there depend on which
     * type the server returns.
     */
    public val OPERATION_DOCUMENT: String
      get() = "query FetchSmartLock(\$id: ID!) { node(id: \$id) { __typename id ... on SmartLock { __typename ...SmartLockFragment } } }  fragment SmartLockFragment on SmartLock { id name brand legacyDeviceId capabilities atUnitDoors inSync online wifiEnabled batteryLevel accessLogSyncedAt inSyncAt outOfSyncAt details { __typename ... on LornenoSmartLockDetails { deviceId siteId } ... on YaleSmartLockDetails { houseId lockId serialNumber } } }"
  }
}
