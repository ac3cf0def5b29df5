/*
 * Adds the reservation policies page, built from one BmxPolicyPdf, to a bare FragmentActivity. The
 * test finds the only button labelled with the policy's name and clicks it. It then checks that
 * the activity's next started intent is ACTION_VIEW on the policy's URL. The @Config swaps in a
 * plain Application so the app's startup does not run.
 */
package com.elnorel.elnorel.ui.building_tab.amenities_reservations.reservations

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.model.domain.BmxPolicyPdf
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The reservation's rules page: a button for each policy, which opens the policy's document. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReservationPoliciesPageFragmentTest {

    /**
     * Collects Buttons depth first through ViewGroups; other views give an empty list.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun eachPolicyIsAButtonThatOpensItsDocument() {
        // as the manifest's FirebaseInitProvider does when the process starts: the page logs its view
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = ReservationPoliciesPageFragment.newInstance(
            listOf(BmxPolicyPdf("Pool rules", "https://docs.example.test/pool.pdf"))
        )
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        // single fails when no button or more than one button has the label, so the policy must
        // map to exactly one button.
        val policy = buttons(page.requireView()).single { it.text == "Pool rules" }
        policy.performClick()

        // Robolectric records the started intent instead of resolving it, so no viewer is needed.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://docs.example.test/pool.pdf", opened.dataString)
    }
}
