/*
 * Looks up the region through countryApi and returns it only if its country is not blank. Any
 * exception is logged and becomes null.
 */
package com.elnorel.elnorel.data.data_source

import com.elnorel.elnorel.data.retrofit_api.CountryApi
import app.bmx.GeoRegion
import logging3.AppLogger
import app.doors.release.toCountryRegion

class CountryDataSource(
    private val countryApi: CountryApi
) {
    suspend fun fetchRegion(): GeoRegion? {
        return try {
            val response = countryApi.getCountry("subdivision")
            val region = response.toCountryRegion()
            // A parsed region with a null or blank country is treated the same as a failure: it
            // returns null.
            if (!region.country.isNullOrBlank()) region else null
        } catch (e: Exception) {
            AppLogger.network().warning("CountryDataSource", "Region lookup failed; caller should fall back to Locale", e)
            null
        }
    }

    companion object
}
