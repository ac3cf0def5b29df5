/*
 * Exercises the generated Apollo operations without a network: responses are parsed from JSON
 * strings with parseJsonResponse, and variables are written into a map by a MapJsonWriter. The
 * cases cover polymorphic nodes resolved through __typename, paging info read through a shared
 * fragment, nulls in nullable and required fields, Optional variables, and enum values the client
 * does not know.
 */
package app.graphql

import app.graphql.operations2.FetchLornenoAccessCodesMutation
import app.graphql.operations2.GetTenantsFobsQuery
import app.graphql.operations3.DeleteVehicleMutation
import app.graphql.operations3.TenantAccessPointsQuery
import app.graphql.operations3.TenantVehiclesQuery
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.MapJsonWriter
import com.apollographql.apollo3.api.parseJsonResponse
import com.elnorel.gql.denizen.type.AccessPointCapabilitiesEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GraphQlOperationsTest {

    /**
     * A complete Vehicle node with a null model, showing a nullable field; the tests build
     * variants by removing a field from this text.
     */
    private val vehicle = """{"__typename":"Vehicle","id":"v1","licensePlateNumber":"AB 123",
        "licensePlateIssuer":{"id":"i1","country":"US","name":"New York"},
        "make":"Volvo","model":null,"type":"car","color":"red"}"""

    /**
     * Wraps a vehicle node in a page of a Tenant's vehicles, followed by a null list entry and a
     * second top-level node of type Unit.
     */
    private fun vehiclesResponse(vehicleNode: String) = """{"data":{"nodes":[
        {"__typename":"Tenant","id":"t1","vehicles":{
          "pageInfo":{"__typename":"PageInfo","hasNextPage":true,"endCursor":"c1"},
          "nodes":[$vehicleNode,null]}},
        {"__typename":"Unit","id":"u1"}]}}"""

    /**
     * serializeVariables writes only the fields, so the object is opened and closed here; root()
     * then returns the written object as a map.
     */
    private fun variables(write: (MapJsonWriter) -> Unit): Map<*, *> =
        MapJsonWriter().apply { beginObject(); write(this); endObject() }.root() as Map<*, *>

    @Test
    fun aTenantsVehiclesPageIsReadFromTheResponse() {
        val query = TenantVehiclesQuery(ids = listOf("t1"), after = Optional.Absent)
        // dataAssertNoErrors returns the data and throws if the response carries errors.
        val data = query.parseJsonResponse(vehiclesResponse(vehicle)).dataAssertNoErrors

        val vehicles = data.nodes[0]!!.onTenant!!.vehicles!!
        assertTrue(vehicles.pageInfo.pageInfoFragment.hasNextPage)
        assertEquals("c1", vehicles.pageInfo.pageInfoFragment.endCursor)
        val fragment = vehicles.nodes!![0]!!.vehicleFragment
        assertEquals("AB 123", fragment.licensePlateNumber)
        assertEquals("New York", fragment.licensePlateIssuer.name)
        assertNull(fragment.model)
        assertNull(vehicles.nodes!![1])
        // A node that is not a Tenant keeps its id but carries no tenant fields.
        assertEquals("u1", data.nodes[1]!!.id)
        assertNull(data.nodes[1]!!.onTenant)
    }

    /**
     * Removing licensePlateNumber from the vehicle must make parsing throw NullPointerException,
     * even though the null model above parses.
     */
    @Test(expected = NullPointerException::class)
    fun aVehicleWithoutItsPlateNumberIsRejected() {
        val query = TenantVehiclesQuery(ids = listOf("t1"), after = Optional.Absent)
        query.parseJsonResponse(vehiclesResponse(vehicle.replace("\"licensePlateNumber\":\"AB 123\",", "")))
    }

    @Test
    fun anAbsentCursorIsLeftOutWhileAnExplicitNullIsSent() {
        // Optional.Absent leaves the after key out of the variables entirely, while
        // Optional.Present(null) writes the key with a null value.
        val first = variables { TenantVehiclesQuery(listOf("t1"), Optional.Absent).serializeVariables(it, CustomScalarAdapters.Empty) }
        assertEquals(listOf("t1"), first["ids"])
        assertFalse(first.containsKey("after"))

        val next = variables { TenantVehiclesQuery(listOf("t1"), Optional.Present(null)).serializeVariables(it, CustomScalarAdapters.Empty) }
        assertTrue(next.containsKey("after"))
        assertNull(next["after"])
    }

    @Test
    fun deletingAVehicleSendsTheTenantAndTheVehicle() {
        // The first argument is Absent, so only the tenant and vehicle ids appear in the sent
        // variables.
        val mutation = DeleteVehicleMutation(Optional.Absent, tenantId = "t1", vehicleId = "v1")
        val sent = variables { mutation.serializeVariables(it, CustomScalarAdapters.Empty) }
        assertEquals(mapOf("tenantId" to "t1", "vehicleId" to "v1"), sent)
    }

    @Test
    fun accessPointCapabilitiesTheAppDoesNotKnowBecomeUnknown() {
        val query = TenantAccessPointsQuery(listOf("t1"), Optional.Absent, Optional.Absent)
        val response = """{"data":{"nodes":[{"__typename":"Tenant","id":"t1","accessPoints":{
            "pageInfo":{"__typename":"PageInfo","hasNextPage":false,"endCursor":null},
            "nodes":[{"__typename":"AccessPoint","id":"ap1","name":"Front door",
              "capabilities":["BLUETOOTH","TELEPORT"],"online":true}]}}]}}"""
        val accessPoint = query.parseJsonResponse(response).dataAssertNoErrors
            .nodes[0]!!.onTenant!!.accessPoints!!.nodes!![0]!!.accessPointFragment
        assertEquals("Front door", accessPoint.name)
        // TELEPORT is not a known value, so it maps to UNKNOWN__ while BLUETOOTH keeps its
        // constant, and the list keeps its order and length.
        assertEquals(
            listOf(AccessPointCapabilitiesEnum.BLUETOOTH, AccessPointCapabilitiesEnum.UNKNOWN__),
            accessPoint.capabilities
        )
        // building is absent from the response and reads as null.
        assertNull(accessPoint.building)
    }

    @Test
    fun aTenantsFobsPageIsReadFromThePartnerApi() {
        val query = GetTenantsFobsQuery(tenantId = "t1", after = Optional.Absent)
        val response = """{"data":{"node":{"__typename":"Tenant","vendorRfidTags":{
            "__typename":"VendorRFIDTagConnection",
            "pageInfo":{"__typename":"PageInfo","hasNextPage":false,"endCursor":null,
              "hasPreviousPage":false,"startCursor":null},
            "nodes":[{"__typename":"VendorRFIDTag","id":"f1","brand":"acme","identifier":"0042",
              "blockedAt":null}]}}}}"""
        // This query reads a single node field rather than a nodes list, and resolves it to a
        // Tenant through onTenant.
        val tags = query.parseJsonResponse(response).dataAssertNoErrors.node!!.onTenant!!.vendorRfidTags!!
        assertFalse(tags.pageInfo.pageInfoFragment.hasNextPage)
        assertEquals("0042", tags.nodes!![0]!!.fobFragment.identifier)
        assertNull(tags.nodes!![0]!!.fobFragment.blockedAt)
    }

    @Test
    fun fetchedAccessCodesCarryTheirUserAccesses() {
        val mutation = FetchLornenoAccessCodesMutation(tenantId = "t1", clientMutationId = Optional.Absent)
        val response = """{"data":{"fetchLornenoAccessCodes":{"clientMutationId":null,"accessCodes":{
            "__typename":"LornenoAccessCode","email":"a@b.c","siteId":"s1",
            "userAccess":[{"accessId":"x1","accessLevel":"full","deviceId":"d1"}],"userType":2}}}}"""
        val codes = mutation.parseJsonResponse(response).dataAssertNoErrors
            .fetchLornenoAccessCodes!!.accessCodes!!.lornenoAccessCodeFragment
        assertEquals("s1", codes.siteId)
        // userAccess is a list of objects; its first entry keeps its deviceId, and userType
        // arrives as the integer 2.
        assertEquals("d1", codes.userAccess!![0].deviceId)
        assertEquals(2, codes.userType)
    }
}
