/*
 * Performs a swipe-to-open action for a tenant through an Apollo Kotlin mutation, optionally
 * naming an access point and a device. tenantId is required, while the other three variables are
 * Optional, so callers can leave them out. The reply is parsed through adapter() into Data2, whose
 * SwipeToOpen carries only the echoed client mutation id. Every class compares and hashes by its
 * fields.
 */
package app.graphql.operations3

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.graphql.operations.SwipeToOpenSelections
import app.graphql.schema.MutationRoot
import app.graphql.adapters.SwipeToOpenAdapter
import app.graphql.adapters.TenantInputAdapter

class SwipeToOpenMutation(
    val tenantId: String,
    val accessPointId: Optional<String?>,
    val deviceId: Optional<String?>,
    val clientMutationId: Optional<String?>,
) : Mutation<SwipeToOpenMutation.Data2> {
    override fun id(): String = "70d15041f10a5061ab52172c4ba2779db18eee529103de16ba091c850d4ac738"

    override fun document(): String = documentText

    override fun name(): String = "SwipeToOpen"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // The whole operation goes to the adapter, which decides how the four fields become JSON
        // variables.
        TenantInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun adapter(): Adapter<Data2> = SwipeToOpenAdapter.obj()

    override fun rootField(): CompiledField = CompiledField.Builder("data", MutationRoot.type).selections(selections =
    SwipeToOpenSelections.INSTANCE.selections).build()

    override fun toString(): String =
            "SwipeToOpenMutation(tenantId=${tenantId}, accessPointId=${accessPointId}, deviceId=${deviceId}, clientMutationId=${clientMutationId})"

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SwipeToOpenMutation) {
            return false
        }
        if (tenantId != other.tenantId) {
            return false
        }
        if (accessPointId != other.accessPointId) {
            return false
        }
        if (deviceId != other.deviceId) {
            return false
        }
        if (clientMutationId != other.clientMutationId) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // The hash folds four fields: each step multiplies by 31 and then adds the next field's
        // hash in declaration order, so reordering the fields changes the result.
        var result = tenantId.hashCode()
        result = result * 31 + accessPointId.hashCode()
        result = result * 31 + deviceId.hashCode()
        result = result * 31 + clientMutationId.hashCode()
        return result
    }

    class SwipeToOpen(
        val clientMutationId: String?,
    ) {
        override fun toString(): String = "SwipeToOpen(clientMutationId=${clientMutationId})"

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is SwipeToOpen) {
                return false
            }
            if (clientMutationId != other.clientMutationId) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return clientMutationId.hashCode()
        }
    }

    class Data2(
        val swipeToOpen: SwipeToOpen?,
    ) : Mutation.Data {
        override fun toString(): String = "Data(swipeToOpen=${swipeToOpen})"

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Data2) {
                return false
            }
            if (swipeToOpen != other.swipeToOpen) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return swipeToOpen.hashCode()
        }
    }

    companion object {
        val documentText: String
            get() = "mutation SwipeToOpen(${'$'}tenantId: ID!, ${'$'}accessPointId: ID, ${'$'}deviceId: ID, ${'$'}clientMutationId: String) { swipeToOpen(input: { clientMutationId: ${'$'}clientMutationId accessPointId: ${'$'}accessPointId deviceId: ${'$'}deviceId tenantId: ${'$'}tenantId } ) { clientMutationId } }"
    }
}
