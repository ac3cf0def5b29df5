/*
 * Asks the server, through an Apollo Kotlin mutation, for the offline updates of one smart lock
 * and one credential. The operation object carries the two variables. Apollo sends document() or
 * id(), calls serializeVariables to write the variables, and parses the reply through adapter()
 * into Data2. Data2 nests RequestSmartLockOfflineUpdates and its list of OfflineUpdate. Every
 * class compares and hashes by its fields, so two operations built with the same ids are equal and
 * hash alike.
 */
package app.graphql.operations3

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.graphql.operations.RequestSmartLockOfflineUpdatesSelections
import app.graphql.schema.MutationRoot
import app.graphql.adapters.RequestSmartLockOfflineUpdatesDataAdapter
import app.graphql.adapters.SmartLockCredentialInputAdapter2

/**
 * smartLockId goes into the input as deviceId and credentialId goes in as identifier; documentText
 * declares both as required (ID! and String!).
 */
class RequestSmartLockOfflineUpdatesMutation(
    public val smartLockId: String,
    public val credentialId: String,
) : Mutation<RequestSmartLockOfflineUpdatesMutation.Data2> {
    public override fun document(): String = documentText

    public override fun adapter(): Adapter<Data2> = RequestSmartLockOfflineUpdatesDataAdapter.obj()

    public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // The whole operation is handed to the adapter, so how the two fields become JSON
        // variables is decided in that adapter and not in this class.
        SmartLockCredentialInputAdapter2.toJson(writer, customScalarAdapters, this)
    }

    /**
     * Builds the selection tree under a root field named data of the mutation root type; it takes
     * the selections from a shared instance instead of parsing documentText.
     */
    public override fun rootField(): CompiledField = CompiledField.Builder("data", MutationRoot.type).selections(
        selections = RequestSmartLockOfflineUpdatesSelections.INSTANCE.selections).build()

    public override fun name(): String = "RequestSmartLockOfflineUpdates"

    /**
     * A fixed identifier that Apollo can send instead of the document text; nothing computes it at
     * runtime, so editing documentText does not change it.
     */
    public override fun id(): String = "da30e9dc35d726c4a90e8970a89a32dd6b1d0ac6d4b9dcecd540e305da2ffd16"

    public override fun toString(): String =
            "RequestSmartLockOfflineUpdatesMutation(smartLockId=${smartLockId}, credentialId=${credentialId})"

    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RequestSmartLockOfflineUpdatesMutation) {
            return false
        }
        if (smartLockId != other.smartLockId) {
            return false
        }
        if (credentialId != other.credentialId) {
            return false
        }
        return true
    }

    public override fun hashCode(): Int {
        // Worked example: ids "a" and "b" hash to 97 and 98, giving 97 * 31 + 98 = 3105, while
        // swapping them gives 98 * 31 + 97 = 3135, so field order matters.
        var result = smartLockId.hashCode()
        result = result * 31 + credentialId.hashCode()
        return result
    }

    public class RequestSmartLockOfflineUpdates(
        public val offlineUpdates: List<OfflineUpdate>?,
    ) {
        public override fun toString(): String =
                "RequestSmartLockOfflineUpdates(offlineUpdates=${offlineUpdates})"

        public override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is RequestSmartLockOfflineUpdates) {
                return false
            }
            if (offlineUpdates != other.offlineUpdates) {
                return false
            }
            return true
        }

        public override fun hashCode(): Int {
            // Kotlin's hashCode on a nullable receiver returns 0 for null, so a missing list
            // hashes to 0 instead of throwing.
            return offlineUpdates.hashCode()
        }
    }

    public class OfflineUpdate(
        public val offlineUpdateId: String?,
    ) {
        public override fun toString(): String = "OfflineUpdate(id=${offlineUpdateId})"

        public override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is OfflineUpdate) {
                return false
            }
            if (offlineUpdateId != other.offlineUpdateId) {
                return false
            }
            return true
        }

        public override fun hashCode(): Int {
            return offlineUpdateId.hashCode()
        }
    }

    public class Data2(
        public val requestSmartLockOfflineUpdates: RequestSmartLockOfflineUpdates?,
    ) : Mutation.Data {
        public override fun toString(): String =
                "Data(requestSmartLockOfflineUpdates=${requestSmartLockOfflineUpdates})"

        public override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Data2) {
                return false
            }
            if (requestSmartLockOfflineUpdates != other.requestSmartLockOfflineUpdates) {
                return false
            }
            return true
        }

        public override fun hashCode(): Int {
            return requestSmartLockOfflineUpdates.hashCode()
        }
    }

    public companion object {
        /**
         * The getter rebuilds the text on each access; ${'$'} puts a literal dollar sign so the
         * GraphQL variables are not read as Kotlin templates.
         */
        public val documentText: String
            get() = "mutation RequestSmartLockOfflineUpdates(${'$'}smartLockId: ID!, ${'$'}credentialId: String!) { requestSmartLockOfflineUpdates(input: { deviceId: ${'$'}smartLockId identifier: ${'$'}credentialId } ) { offlineUpdates { id } } }"
    }
}
