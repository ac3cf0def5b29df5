package widgets

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import livedata.SheetStateLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import unitspinner.UnitSpinnerItem

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnitSpinnerAdapterTest {

    @Test
    fun tappingAUnitRowReportsItsPositionToTheSheet() {
        val context = RuntimeEnvironment.getApplication()
        val sheetState = SheetStateLiveData()
        val adapter = UnitSpinnerAdapter(sheetState)
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        list.adapter = adapter
        adapter.submitList(listOf(
            UnitSpinnerItem("Tower", "4B", true, ""),
            UnitSpinnerItem("Annex", "12", false, " (suspended)")
        ))
        ShadowLooper.idleMainLooper()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertEquals(1, sheetState.value)
    }
}
