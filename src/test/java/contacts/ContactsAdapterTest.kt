/*
 * Checks that a ContactsAdapter row selected by a long press stays selected when the finger lifts.
 * It runs on a Robolectric FragmentActivity whose RecyclerView shows two keys. The adapter's row
 * callback is wired to toggleSelection, and the test runs the main looper by hand so the long
 * press gets delivered before the release.
 */
package contacts

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Key
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A key chain's people, as the resident selects them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContactsAdapterTest {

    @Test
    fun aLongPressThatIsReleasedKeepsThePersonSelected() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup() creates the activity, so the views made afterwards can
        // resolve the app theme's attributes.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val keys = listOf(Key(name = "Alex", email = "alex@example.com"), Key(name = "Sam", email = "sam@example.com"))
        // Each key gets a distinct id, 0 and 1.
        keys.forEachIndexed { i, key -> key.id = "$i" }
        // The adapter is a nullable var so the callback can refer to the adapter it is passed to.
        var adapter: ContactsAdapter? = null
        // Each forwarded row toggles its selection, as the key chain's details do.
        adapter = ContactsAdapter(activity, keys) { _, _, position -> adapter!!.toggleSelection(position) }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        list.adapter = adapter
        // Lets the RecyclerView lay out its rows before row 0 is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val time = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // The finger lifts as soon as the long press has selected the row.
        repeat(100) { if (adapter.getSelectedCount() == 0) shadowOf(Looper.getMainLooper()).runOneTask() }
        // The up event keeps the down time, so both events belong to the same gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, adapter.getSelectedCount())
    }
}
