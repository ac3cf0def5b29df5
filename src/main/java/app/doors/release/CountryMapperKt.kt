/*
 * Builds a GeoRegion from the country and subdivision of a country DTO.
 */
package app.doors.release

import app.bmx.GeoRegion
import com.elnorel.elnorel.model.dto.CountryDto

fun CountryDto.toCountryRegion(): GeoRegion {
    return GeoRegion(
        country,
        subdivision
    )
}
