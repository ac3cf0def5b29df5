/*
 * Checks that the door release viewer fragment still shows its release after the host activity is
 * recreated, as it would be on a rotation. The host is a plain FragmentActivity themed with
 * AppTheme, and the fragment comes from newInstance with a BmxDoorRelease. After recreate, the
 * test finds the fragment again by its tag and compares the toolbar title with the release's name.
 * Koin is stopped after the test so its global context does not reach the next one.
 */
package com.elnorel.elnorel.feature.door_release_viewer

import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.dto.Door
import com.elnorel.elnorel.model.dto.PanelUserType
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** A reservation's door opening, shown on its own screen. */
@RunWith(RobolectricTestRunner::class)
class DoorReleaseViewerFragmentTest {

    @After
    fun stopApp() = stopKoin()

    @Test
    fun rebuiltAfterATurnTheScreenShowsTheSameOpening() {
        // as the manifest's FirebaseInitProvider does when the process starts: the screen logs its view
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set on the activity before setup creates it, so the views inflated then and
        // after recreate use AppTheme.
        controller.get().setTheme(R.style.AppTheme)
        val screen = controller.setup()
        val opening = BmxDoorRelease("r1", BmxDoorRelease.DoorReleaseMethod.VIRTUAL_FOB, Door.VisitorType.VISITOR,
            PanelUserType.DEFAULT, "Ann Lee", "", "Front door", null, null, null, Calendar.getInstance(), Calendar.getInstance())
        screen.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, DoorReleaseViewerFragment.newInstance(opening), "door release").commitNow()

        // recreate destroys the activity and restores the fragment, so the title can come only
        // from state the fragment kept, not from the object given to newInstance.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        // screen.get() now returns the new activity, whose fragment manager holds the restored
        // fragment under the same tag.
        val shown = screen.get().supportFragmentManager.findFragmentByTag("door release")!!.requireView()
        assertEquals("Ann Lee", shown.findViewById<Toolbar>(R.id.door_viewer_toolbar).title)
    }
}
