/*
 * Converts a role node of RolesQuery to and from Node2, mapping the JSON key id to the nodeId
 * property and back. id is required, resourceId is a nullable string, and name is a RoleNameEnum
 * handled by RoleNameAdapter wrapped with nullable().
 */
package app.graphql.adapters

import app.gql.adapter.RoleNameAdapter
import app.graphql.operations3.RolesQuery.Node2
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.elnorel.gql.denizen.type.RoleNameEnum

object RoleAdapter : Adapter<Node2> {
  /**
   * The index of each name in this list is the branch number used in fromJson, so entries must
   * stay in step with the when branches.
   */
  private val FIELD_NAMES = listOf("id", "resourceId", "name")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Node2 {
    var id: kotlin.String? = null
    var resourceId: kotlin.String? = null
    var name: RoleNameEnum? = null
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> resourceId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> name = RoleNameAdapter.nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // id!! throws NullPointerException if no id key came; resourceId and name stay null when
    // absent.
    return Node2(
      nodeId = id!!,
      resourceId = resourceId,
      name = name
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Node2) {
    // Writes the id key from nodeId, so the JSON shape matches what fromJson reads.
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.nodeId)
    writer.name("resourceId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.resourceId)
    writer.name("name")
    RoleNameAdapter.nullable().toJson(writer, customScalarAdapters, value.name)
  }
}
