package com.elnorel.elnorel.feature.legacy.integration.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import backend.StandInServer
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.integration.salto.ui.ElsaNixFragment
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The integrations list (the account's integrations and the home tab's Salto card open it): a row opens that integration's settings, and back returns to the list. */
@RunWith(RobolectricTestRunner::class)
class IntegrationListActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StandInServer.start().pointAppHere()
        }
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun aRowOpensItsIntegrationAndBackReturnsToTheList() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val screen = Robolectric.buildActivity(IntegrationListActivity::class.java).setup().get()
        // Idling runs the work posted during setup, such as fragment transactions and list
        // binding, before the window's views are searched.
        shadowOf(Looper.getMainLooper()).idle()
        val title = screen.getString(R.string.fragment_salto_ks_title)
        // findViewsWithText matches the title case-insensitively as a substring across the whole
        // window. single() fails the test when no view shows the title or when several do.
        val shown = ArrayList<View>().also { screen.window.decorView.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }
        // The row's card is the clickable parent of its title.
        (shown.single().parent.parent as View).performClick()
        // The click's fragment replacement is posted, so the looper must run before R.id.root
        // holds the new fragment.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.root) is ElsaNixFragment)
        // Back is sent while the settings fragment is shown, and the idle after it lets the pop
        // complete before the container is read.
        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Comparing exact classes, rather than using is, would also reject a subclass of
        // IntegrationListFragment.
        assertEquals(IntegrationListFragment::class.java, screen.supportFragmentManager.findFragmentById(R.id.root)!!.javaClass)
    }

    @Test
    fun openedOnAnIntegrationsSettingsBackShowsTheList() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), IntegrationListActivity::class.java)
            .putExtra("show_integration_settings", Integration.SALTO_KS.name)
        val screen = Robolectric.buildActivity(IntegrationListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.root) is ElsaNixFragment)
        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // isFinishing stays false only when back was consumed inside the activity instead of
        // closing it.
        assertFalse(screen.isFinishing)
        assertEquals(IntegrationListFragment::class.java, screen.supportFragmentManager.findFragmentById(R.id.root)!!.javaClass)
    }
}
