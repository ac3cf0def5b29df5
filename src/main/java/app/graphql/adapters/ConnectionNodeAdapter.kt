/*
 * Reads and writes a CreateVehicleMutation.VehicleItem by pairing its __typename with a vehicle
 * fragment parsed from the same JSON object. fromJson scans the object once for __typename,
 * rewinds, then hands the whole object to VehicleAdapter. toJson writes __typename and lets
 * VehicleAdapter add its fields into that same object.
 */
package app.graphql.adapters

import app.gql.fragments.VehicleAdapter
import app.graphql.operations3.CreateVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ConnectionNodeAdapter : Adapter<CreateVehicleMutation.VehicleItem> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateVehicleMutation.VehicleItem {
        var typename: String? = null
        // Only __typename is kept, and any result from selectName other than 0 ends the scan.
        while(true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // The scan has already consumed the object, so the reader must go back to its start before
        // the fragment pass. A buffered obj(true) wrapper supports this.
        reader.rewind()
        val vehicleFragment = VehicleAdapter.fromJson(reader, customScalarAdapters)
        return CreateVehicleMutation.VehicleItem(
                __typename = typename!!,
                vehicleFragment = vehicleFragment
                )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateVehicleMutation.VehicleItem) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        VehicleAdapter.toJson(writer, customScalarAdapters, value.vehicleFragment)
    }
}
