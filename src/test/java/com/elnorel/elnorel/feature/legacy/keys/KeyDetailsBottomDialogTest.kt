/*
 * Shows KeyDetailsBottomDialog in a plain FragmentActivity and clicks its rows, recording which
 * listener fires for each. Only the add-people and delete listeners are set, and the copy row must
 * have no click listener at all.
 */
package com.elnorel.elnorel.feature.legacy.keys

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.elnorel.elnorel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeyDetailsBottomDialogTest {

    @Test
    fun eachRowRunsItsListenerAndARowWithoutOneDoesNothing() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is applied to the not-yet-created activity so that the sheet inflates with
        // AppTheme attributes.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val clicked = mutableListOf<String>()
        val sheet = KeyDetailsBottomDialog().apply {
            setAddPeopleListener { clicked += "add people" }
            setDeleteKeyListener { clicked += "delete" }
        }
        sheet.show(activity.supportFragmentManager, "key details")
        shadowOf(Looper.getMainLooper()).idle()
        // rootView climbs from one known row to the dialog window's top view, and every row is
        // looked up from there.
        val content = sheet.dialog!!.findViewById<View>(R.id.llAddPeople)!!.rootView
        content.findViewById<View>(R.id.llAddPeople)!!.performClick()
        content.findViewById<View>(R.id.llDeleteKey)!!.performClick()
        assertFalse(content.findViewById<View>(R.id.llCopyKey)!!.hasOnClickListeners())
        // The exact list shows that each click ran its own listener once, in click order.
        assertEquals(listOf("add people", "delete"), clicked)
    }
}
