/*
 * Checks CallHistoryAdapter's selection when a long press on a row is released. For each test,
 * Koin provides a single AnalyticsTracker over a mocked AnalyticsRepository, and Koin is stopped
 * afterwards. The test hosts a RecyclerView in a themed FragmentActivity and binds two calls. It
 * presses the first row and steps the main looper until the long press selects it. It then lifts
 * the finger and expects exactly one row to still be selected.
 */
package com.elnorel.elnorel.feature.legacy.recent.calls.ui

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import com.elnorel.elnorel.R
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.model.domain.BmxCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The intercom's call list, as the resident selects calls in it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallHistoryAdapterTest {

    @Before
    fun startDi() {
        startKoin { modules(module { single { AnalyticsTracker(Mockito.mock(AnalyticsRepository::class.java)) } }) }
    }

    @After
    fun stopDi() = stopKoin()

    @Test
    fun aLongPressThatIsReleasedKeepsTheRowSelected() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup so that views inflated in this activity resolve AppTheme
        // attributes.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val adapter = CallHistoryAdapter()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        list.adapter = adapter
        adapter.setCalls(arrayListOf(BmxCall("1"), BmxCall("2")))
        // Idling lets the list lay out, so a view holder exists for position 0.
        shadowOf(Looper.getMainLooper()).idle()

        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val time = SystemClock.uptimeMillis()
        // The press lands at (5, 5) in the row's own coordinates. The same downTime is reused for
        // the up event so that both events belong to one gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // The finger lifts as soon as the long press has selected the row.
        repeat(100) { if (adapter.selectedCount == 0) shadowOf(Looper.getMainLooper()).runOneTask() }
        row.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, adapter.selectedCount)
    }
}
