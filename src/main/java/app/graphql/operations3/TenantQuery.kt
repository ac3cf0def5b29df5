/*
 * Describes one GraphQL query that fetches a single tenant node by id, together with its profile
 * fragments and the building's rensatroReaderBleCredential for that tenant and a user device.
 * Apollo reads the request text from document() or the operation id from id(), writes the two ids
 * through serializeVariables, and decodes the reply with the adapter from adapter() into the
 * nested Data, Node, OnTenant, Building and RensatroReaderBleCredential values.
 */
package app.graphql.operations3

import app.graphql.adapters.ReaderNodesAdapter
import app.graphql.adapters.UserDeviceInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.gql.fragments.TenantFragment
import java.io.IOException
import app.graphql.schema.QueryType
import app.graphql.operations.TenantRensatroCredentials

class TenantQuery(val tenantId: String, val userDeviceId: String): Query<TenantQuery.Data> {
    override fun adapter(): Adapter<Data> = ReaderNodesAdapter.obj()
    override fun document(): String = DOCUMENT
    /**
     * Equality covers both variables and nothing else, so two queries built from the same tenantId
     * and userDeviceId are interchangeable.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TenantQuery) return false

        if (tenantId != other.tenantId) return false
        if (userDeviceId != other.userDeviceId) return false

        return true
    }
    override fun hashCode(): Int {
        // If tenantId hashed to 1 and userDeviceId to 2, the result would be 31 * 1 + 2 = 33, so
        // equal queries always hash alike.
        var result = tenantId.hashCode()
        result = 31 * result + userDeviceId.hashCode()
        return result
    }
    /**
     * This fixed identifier is returned for the operation text in DOCUMENT, so editing the query
     * text without changing it leaves the two out of step.
     */
    override fun id(): String = "dfc2891daa0153239282cc901154c8f29870e1b3ce981174ae843b833e4efd4d"
    override fun name(): String = "Tenant"
    /**
     * The root field is typed as the schema's Query type, and its selections come from
     * TenantRensatroCredentials rather than being built here.
     */
    override fun rootField(): CompiledField = CompiledField.Builder(
        "data", QueryType.type).selections(TenantRensatroCredentials.INSTANCE.rootFields).build()
    @Throws(IOException::class)
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // Writing the variables is delegated to UserDeviceInputAdapter, with this query as the
        // source of tenantId and userDeviceId.
        UserDeviceInputAdapter.toJson(writer, customScalarAdapters, this)
    }
    override fun toString(): String = "TenantQuery(tenantId=$tenantId, userDeviceId=$userDeviceId)"
    companion object {
        /**
         * ${'$'} yields a literal dollar sign, so the text holds GraphQL variables rather than
         * Kotlin templates. nodes receives a one-element list holding $tenantId. userDeviceId is
         * used twice: once by the credential field and once, through BuildingFragment, by
         * intercomBleDeviceKey. The fragment definitions follow the operation so the string forms
         * a complete document, and the getter rebuilds it on every read.
         */
        val DOCUMENT: String get() = "query Tenant(${'$'}tenantId: ID!, ${'$'}userDeviceId: ID!) { nodes(ids: [${'$'}tenantId]) { __typename id ...TenantFragment ... on Tenant { building { rensatroReaderBleCredential(tenantId: ${'$'}tenantId, userDeviceId: ${'$'}userDeviceId) { encryptedCredentialBlob kmd } } } } }  fragment UnitFragment on Unit { id label floorNumber }  fragment GeofenceFragment on Geofence { id centerLatitude centerLongitude radiusUnit radiusValue }  fragment BuildingFragment on Building { id guid name capabilities enabledIntegrations contactLabel contactPhoneNumber timeZone amenityReservationsFeeStrategy virtualKeysDurationPeriod suspended geofence { __typename ...GeofenceFragment } intercomBleDeviceKey(userDeviceId: ${'$'}userDeviceId) }  fragment NotificationPreferenceFragment on NotificationPreference { call doNotDisturb doorOpen message }  fragment TenantFragment on Tenant { id firstName lastName name inactiveAfter awayMessage pinCode legacyPinCode deliveryPassEnabled geofenceEnabled virtualKeyEnabled virtualFobEntryEnabled maintenanceRequestsEnabled unit { __typename ...UnitFragment } building { __typename ...BuildingFragment } notificationPreference { __typename ...NotificationPreferenceFragment } }"
    }
    /**
     * The nodes list mirrors the one-id list sent in DOCUMENT, and an entry is null when the id
     * resolves to no node.
     */
    data class Data(
        val nodes: List<Node?>,
    ) : Query.Data
    data class Building(
        val rensatroReaderBleCredential: RensatroReaderBleCredential?,
    )
    data class OnTenant(
        val building: Building?,
    )
    /**
     * When the id resolves to a node that is not a Tenant, onTenant and tenantFragment are null
     * and only __typename and id are filled.
     */
    data class Node(
        val __typename: String,
        val id: String,
        val onTenant: OnTenant?,
        val tenantFragment: TenantFragment?,
    )
    data class RensatroReaderBleCredential(
        val encryptedCredentialBlob: String?,
        val kmd: String?,
    )
}
