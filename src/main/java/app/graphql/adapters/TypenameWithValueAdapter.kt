/*
 * Converts UpdateVehicleMutation.Vehicle, which pairs the object's __typename with the fields read
 * by VehicleAdapter. fromJson first picks out __typename, then rewinds and lets VehicleAdapter
 * read the same object from the start. This needs a reader able to replay the object, such as the
 * buffered one from obj(true). toJson writes __typename and then the fragment's fields side by
 * side in one object.
 */
package app.graphql.adapters

import app.gql.fragments.VehicleAdapter
import app.graphql.operations3.UpdateVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameWithValueAdapter : Adapter<UpdateVehicleMutation.Vehicle> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): UpdateVehicleMutation.Vehicle {
        var __typename: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Read the same object again for the fragment's fields
        reader.rewind()
        val vehicleFragment = VehicleAdapter.fromJson(reader, customScalarAdapters)
        // !! fails with NullPointerException when the vehicle object had no __typename.
        return UpdateVehicleMutation.Vehicle(
            __typename = __typename!!,
            vehicleFragment = vehicleFragment
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: UpdateVehicleMutation.Vehicle
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        VehicleAdapter.toJson(writer, customScalarAdapters, value.vehicleFragment)
    }

    private val RESPONSE_NAMES = listOf(
        "__typename"
    )
}
