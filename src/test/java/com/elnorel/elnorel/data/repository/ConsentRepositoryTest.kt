/*
 * Builds the consent repository on a fake country API that answers with a given region or throws.
 * It then waits for the repository's flags to settle and checks which regions it resolves and
 * whether opt-in or opt-out consent is required. When the API fails, the default locale supplies
 * the country instead.
 */
package com.elnorel.elnorel.data.repository

import android.app.Application
import com.elnorel.elnorel.data.data_source.CountryDataSource
import com.elnorel.elnorel.data.retrofit_api.CountryApi
import com.elnorel.elnorel.model.dto.CountryDto
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.IOException
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentRepositoryTest {

    /** The region lookup of the first screen, answering [country] or failing when it is null. */
    private fun repository(country: CountryDto?): ConsentRepository {
        val api = object : CountryApi {
            // A null country makes every lookup throw IOException, which stands for the offline
            // case.
            override suspend fun getCountry(fields: String): CountryDto = country ?: throw IOException("offline")
        }
        return ConsentRepository(SharedPreferencesUtil(RuntimeEnvironment.getApplication()), CountryDataSource(api))
    }

    /** The opt-in flag once the lookup has settled: the repository sets the opt-out flag after it. */
    private fun ConsentRepository.settled(): Boolean = runBlocking {
        // Waits up to five seconds for optOutRequired to leave null; withTimeout turns a lookup
        // that never settles into a failure rather than a hung test.
        withTimeout(5_000) { optOutRequired.first { it != null } }
        optInRequired.value!!
    }

    @Test
    fun aPlaceInTheConsentCountriesAsksForOptInAndAnOptOutRegionOnlyForOptOut() {
        val bavaria = repository(CountryDto("de", "by"))
        assertEquals(true, bavaria.settled())
        // Lower-case input comes back upper-cased, with the subdivision joined to its country: de
        // and by give DE and DE-BY.
        assertEquals(setOf("DE", "DE-BY"), bavaria.resolvedRegions.value)
        assertEquals(true, bavaria.optOutRequired.value)

        val california = repository(CountryDto("US", "CA"))
        assertEquals(false, california.settled())
        // Setting US-CA as an opt-out region afterwards turns on opt-out without asking for
        // opt-in.
        california.setOptOutRegions(setOf("US-CA"))
        assertEquals(false, california.optInRequired.value)
        assertEquals(true, california.optOutRequired.value)
    }

    @Test
    fun withoutTheLookupTheDevicesCountryDecides() {
        val before = Locale.getDefault()
        // The default locale is process-wide, so it is swapped here and restored in finally to
        // keep it from leaking into other tests.
        Locale.setDefault(Locale.FRANCE)
        try {
            val offline = repository(null)
            assertEquals(true, offline.settled())
            assertEquals(setOf("FR"), offline.resolvedRegions.value)
        } finally {
            Locale.setDefault(before)
        }
    }
}
