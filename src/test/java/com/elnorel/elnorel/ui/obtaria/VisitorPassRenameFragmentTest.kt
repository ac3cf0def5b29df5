/*
 * Adds VisitorPassRenameFragment to a bare FragmentActivity as one back-stack entry and reads its
 * Compose texts. It then clicks Continue, which must pop that entry, so the count goes from 1 to
 * 0.
 */
package com.elnorel.elnorel.ui.obtaria

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.ComposeNodes
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VisitorPassRenameFragmentTest {

    @Test
    fun showsTheRenameAndContinueLeavesTheScreen() {
        // as the manifest's FirebaseInitProvider does when the app starts: the screen logs its view
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // addToBackStack makes leaving measurable: the entry count is 1 while the fragment is
        // shown.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, VisitorPassRenameFragment())
            .addToBackStack(null)
            .commit()
        // commit is asynchronous; idling runs the transaction and the first composition.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)

        val texts = ComposeNodes.texts(activity)
        assertTrue(texts.contains(activity.getString(R.string.obtaria_rename_title)))
        assertTrue(texts.contains(activity.getString(R.string.obtaria_rename_message)))

        // The label comes from the same resource the screen uses, so the click does not depend on
        // locale.
        ComposeNodes.click(activity, activity.getString(R.string.Continue))
        shadowOf(Looper.getMainLooper()).idle()
        // Idling lets the pop run, after which no entry is left.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }
}
