/*
 * Starts Koin with an AnalyticsTracker on a mocked AnalyticsRepository, an AmenityService whose
 * flow emits one failure, and AmenitiesViewModel. It also sets a tenant in TenantHolder. It then
 * adds AmenitiesListFragment to a bare FragmentActivity and checks that after the failure the
 * initial progress bar is hidden and the empty-state group is shown. Koin and TenantHolder are
 * both global, so the @After method clears them to leave the next test a fresh start.
 */
package com.elnorel.elnorel.feature.building_tab.amenities_reservations.amenities

import account.terms.AmenityService
import amenities.Amenity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.analytics.AnalyticsTracker
import app.support.TenantHolder
import com.elnorel.elnorel.R
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.BmxTenant
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException

/** The building tab's list of amenities, for a tenant whose amenities fail to load. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AmenitiesListFragmentTest {

    /** Answers every fetch with a failure, as the repository does when the network is down. */
    private class Offline : AmenityService {
        /**
         * The flow emits a single Result.failure and completes, so the screen must treat a failure
         * as the end of loading.
         */
        override suspend fun fetchAmenitiesList(tenantIds: List<String>) =
            flowOf(Result.failure<List<Amenity>>(IOException("offline")))
    }

    @Before
    fun startDi() {
        startKoin {
            modules(module {
                single { AnalyticsTracker(Mockito.mock(AnalyticsRepository::class.java)) }
                single<AmenityService> { Offline() }
                viewModelOf(::AmenitiesViewModel)
            })
        }
        // Offline ignores the tenant ids it receives, so none of these field values change the
        // outcome here.
        TenantHolder.setTenant(
            BmxTenant("tenant-1", "Ada", "Lee", "Ada Lee", legacyPinCode = null, awayMessage = null,
                notificationPreference = null, deliveryPassEnabled = false, geofenceEnabled = false,
                virtualKeyEnabled = false, virtualFobEntryEnabled = false, maintenanceRequestsEnabled = false)
        )
    }

    @After
    fun stopDi() {
        TenantHolder.clearTenant()
        stopKoin()
    }

    @Test
    fun aFailedFetchEndsTheLoadingWithTheEmptyState() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val list = AmenitiesListFragment.newInstance()
        // commitNow attaches the fragment synchronously; the idle that follows lets the view model
        // deliver the failure to the view.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.GONE, list.requireView().findViewById<View>(R.id.initialProgressBar).visibility)
        assertEquals(View.VISIBLE, list.requireView().findViewById<View>(R.id.amenity_nothing_group).visibility)
    }
}
