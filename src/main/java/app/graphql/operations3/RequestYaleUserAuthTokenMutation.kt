/*
 * Requests a user auth token through an Apollo Kotlin mutation whose only variable is an optional
 * client mutation id. Apollo sends document() or id(), writes the variable through
 * serializeVariables, and parses the reply with adapter() into Data2. Data2 holds
 * RequestYaleUserAuthToken, which carries a UserAuthToken and the client mutation id echoed back
 * by the server. All classes compare and hash by their fields.
 */
package app.graphql.operations3

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.graphql.operations.RequestYaleUserAuthTokenSelections
import app.graphql.schema.MutationRoot
import app.graphql.adapters.ClientMutationInputAdapter
import app.graphql.adapters.RequestYaleUserAuthTokenDataAdapter

class RequestYaleUserAuthTokenMutation(
    val clientMutationId: Optional<String?>,
) : Mutation<RequestYaleUserAuthTokenMutation.Data2> {
    override fun id(): String = "ae3d8c20ccb0d8c10f16248e50065f5231084cb65ae100fb0b8f4982f739297c"

    override fun document(): String = documentText

    override fun name(): String = "RequestYaleUserAuthToken"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // Passes the whole operation to the adapter, so the JSON shape of the variable is defined
        // there.
        ClientMutationInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun adapter(): Adapter<Data2> = RequestYaleUserAuthTokenDataAdapter.obj()

    /**
     * Builds the selection tree under a data field of the mutation root type from shared
     * selections.
     */
    override fun rootField(): CompiledField = CompiledField.Builder("data", MutationRoot.type).selections(selections =
    RequestYaleUserAuthTokenSelections.INSTANCE.selections).build()

    override fun toString(): String = "RequestYaleUserAuthTokenMutation(clientMutationId=${clientMutationId})"

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RequestYaleUserAuthTokenMutation) {
            return false
        }
        if (clientMutationId != other.clientMutationId) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // With one field, the operation's hash is just the hash of that Optional.
        return clientMutationId.hashCode()
    }

    class RequestYaleUserAuthToken(
        val userAuthToken: UserAuthToken?,
        val clientMutationId: String?,
    ) {
        override fun toString(): String =
                "RequestYaleUserAuthToken(userAuthToken=${userAuthToken}, clientMutationId=${clientMutationId})"

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is RequestYaleUserAuthToken) {
                return false
            }
            if (userAuthToken != other.userAuthToken) {
                return false
            }
            if (clientMutationId != other.clientMutationId) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            // A null userAuthToken and a null clientMutationId each add 0, so a reply with both
            // null hashes to 0.
            var result = userAuthToken.hashCode()
            result = result * 31 + clientMutationId.hashCode()
            return result
        }
    }

    class Data2(
        val requestYaleUserAuthToken: RequestYaleUserAuthToken?,
    ) : Mutation.Data {
        override fun toString(): String = "Data(requestYaleUserAuthToken=${requestYaleUserAuthToken})"

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Data2) {
                return false
            }
            if (requestYaleUserAuthToken != other.requestYaleUserAuthToken) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return requestYaleUserAuthToken.hashCode()
        }
    }

    class UserAuthToken(
        val accessToken: String,
        val expiresIn: Int?,
    ) {
        override fun toString(): String = "UserAuthToken(accessToken=${accessToken}, expiresIn=${expiresIn})"

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is UserAuthToken) {
                return false
            }
            if (accessToken != other.accessToken) {
                return false
            }
            if (expiresIn != other.expiresIn) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var result = accessToken.hashCode()
            // Example: when expiresIn is null it adds 0, so the result is accessToken.hashCode() *
            // 31.
            result = result * 31 + expiresIn.hashCode()
            return result
        }
    }

    companion object {
        val documentText: String
            get() = "mutation RequestYaleUserAuthToken(${'$'}clientMutationId: String) { requestYaleUserAuthToken(input: { clientMutationId: ${'$'}clientMutationId } ) { userAuthToken { accessToken expiresIn } clientMutationId } }"
    }
}
