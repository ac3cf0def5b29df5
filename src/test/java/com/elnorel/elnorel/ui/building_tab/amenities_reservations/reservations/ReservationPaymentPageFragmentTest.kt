/*
 * Feeds a scheduled two-hour reservation to the detail screen's view model and checks what the
 * payment page shows. The view model comes from the app's Koin and is stored in a
 * FragmentActivity's ViewModelStore. The page is then added to the activity, and every TextView
 * under it is collected. The first contact text must be shown and the second must not.
 * StandInServer is started once for the class, and Koin is stopped after each test so the next
 * application can start it.
 */
package com.elnorel.elnorel.ui.building_tab.amenities_reservations.reservations

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import backend.StandInServer
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import com.elnorel.elnorel.model.domain.BmxReservation
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/**
 * The reservation's payment page, on the detail screen's view model from the app's Koin: in a
 * building that records no payments it shows the unpaid layout, which asks the tenant to contact
 * the building.
 */
@RunWith(RobolectricTestRunner::class)
class ReservationPaymentPageFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StandInServer.start().pointAppHere()
        }
    }

    /**
     * Frees the global Koin context that the app started, for the next test's application.
     */
    @After
    fun stopApp() = stopKoin()

    /**
     * Walks the view tree depth first and collects each TextView's text, Button labels included
     * since Button extends TextView. Other leaves give nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aBuildingWithoutRecordedPaymentsShowsTheUnpaidLayout() {
        // as the manifest's FirebaseInitProvider does when the process starts: the page logs its view
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // as ReservationDetailRootActivity holds it for its pages
        val viewModel = ViewModelProvider(activity, object : ViewModelProvider.Factory {
            // The factory returns the Koin instance for whatever class is asked, through an
            // unchecked cast. Only ReservationDetailViewModel is requested here.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                GlobalContext.get().get<ReservationDetailViewModel>() as T
        })[ReservationDetailViewModel::class.java]
        val start = Calendar.getInstance()
        // Cloning keeps start unchanged when two hours are added, so the reservation spans from
        // start to start plus two hours.
        val end = (start.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 2) }
        // The reservation is applied before the page is added, so the page finds it already in the
        // shared view model.
        viewModel.applyReservation(
            BmxReservation(
                "r-1", "Party room", 10, 5000, null, 0, null, start, end, null,
                ReservationStatus.SCHEDULED, "Party room", null, BmxAmenitySpace.RateType.PER_HOUR, 2500, false, 0, 5000, null, null,
            )
        )

        val page = ReservationPaymentPageFragment.newInstance()
        // commitNow attaches the page synchronously. The idle then runs whatever work the page
        // posted to the main looper.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val shown = texts(page.requireView())
        // Both strings come from the same resources, so the check is locale-proof.
        assertTrue(activity.getString(R.string.reservation_payment_contact_1) in shown)
        assertFalse(activity.getString(R.string.reservation_payment_contact_2) in shown)
    }
}
