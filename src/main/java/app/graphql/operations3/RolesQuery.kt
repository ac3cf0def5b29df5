/*
 * Lists roles through an Apollo Kotlin query, with an optional filter by building and by role
 * names. Both variables default to Optional.Absent, so a bare RolesQuery() sends neither filter.
 * The reply is parsed by adapter() into Data2, then Roles, then a list of Node2, and each node
 * holds an id, a resource id and a role name. All classes compare and hash by their fields.
 */
package app.graphql.operations3

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.elnorel.gql.denizen.type.RoleNameEnum

import app.graphql.operations.RolesSelections
import app.graphql.schema.QueryType
import app.graphql.adapters.RolesAdapter
import app.graphql.adapters.BuildingNamesInputAdapter

class RolesQuery(
    val buildingId: Optional<String?> = Optional.Absent,
    val names: Optional<List<RoleNameEnum>?> = Optional.Absent,
) : Query<RolesQuery.Data2> {
    override fun id(): String = "578aac2075ed51668f1ef3aec477e3bf1a6bdf859e1a292b1707659eaefad908"

    override fun document(): String = documentText

    override fun name(): String = "Roles"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // The operation is passed whole to the adapter, which writes whichever variables are
        // Present.
        BuildingNamesInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun adapter(): Adapter<Data2> = RolesAdapter.obj()

    /**
     * The root type is the query type here, not the mutation root used by the mutations.
     */
    override fun rootField(): CompiledField = CompiledField.Builder("data", QueryType.type).selections(selections =
    RolesSelections.INSTANCE.selections).build()

    override fun toString(): String = "RolesQuery(buildingId=${buildingId}, names=${names})"

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RolesQuery) {
            return false
        }
        if (buildingId != other.buildingId) {
            return false
        }
        if (names != other.names) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = buildingId.hashCode()
        result = result * 31 + names.hashCode()
        return result
    }

    class Node2(
        val nodeId: String,
        val resourceId: String?,
        val name: RoleNameEnum?,
    ) {
        override fun toString(): String = "Node(id=${nodeId}, resourceId=${resourceId}, name=${name})"

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Node2) {
                return false
            }
            if (nodeId != other.nodeId) {
                return false
            }
            if (resourceId != other.resourceId) {
                return false
            }
            if (name != other.name) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            // The hash folds three fields as ((h(nodeId) * 31) + h(resourceId)) * 31 + h(name),
            // and a null field gives 0. An enum's hash is the JVM identity hash, so the value can
            // differ between runs even though equality stays the same.
            var result = nodeId.hashCode()
            result = result * 31 + resourceId.hashCode()
            result = result * 31 + name.hashCode()
            return result
        }
    }

    class Roles(
        val nodes: List<Node2?>?,
    ) {
        override fun toString(): String = "Roles(nodes=${nodes})"

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Roles) {
                return false
            }
            if (nodes != other.nodes) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return nodes.hashCode()
        }
    }

    class Data2(
        val roles: Roles?,
    ) : Query.Data {
        override fun toString(): String = "Data(roles=${roles})"

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Data2) {
                return false
            }
            if (roles != other.roles) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return roles.hashCode()
        }
    }

    companion object {
        val documentText: String
            get() = "query Roles(${'$'}buildingId: ID, ${'$'}names: [RoleNameEnum!]) { roles(buildingId: ${'$'}buildingId, names: ${'$'}names) { nodes { id resourceId name } } }"
    }
}
