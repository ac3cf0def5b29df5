/*
 * Holds a vehicle's identity and description, where plate number and issuer are required and make,
 * model, type and color may be null.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable

data class VehicleFragment(
    val id: String,
    val licensePlateNumber: String,
    val licensePlateIssuer: LicensePlateIssuer,
    val make: String?,
    val model: String?,
    val type: String?,
    val color: String?
	) : Executable.Data {
    data class LicensePlateIssuer(
        val id: String,
        val country: String,
        val name: String
    )
}
