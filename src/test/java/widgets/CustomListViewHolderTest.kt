/*
 * Checks CustomListViewHolder with a minimal row view. Binding a second item replaces the first as
 * the view's dataSource. A click on the view hands the click callback only the item bound last.
 */
package widgets

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.ViewDataBinding
import app.databinding.ScheduleDetailsBinding
import com.elnorel.elnorel.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomListViewHolderTest {

    /**
     * The item only has to implement AccessSchedule2; as a data class it lets the assertions
     * compare rows by name.
     */
    private data class Row(val name: String) : AccessSchedule2

    /** A list row as the app's row views are: a view that is a CustomListItem with its binding. */
    private class RowView(context: Context) : FrameLayout(context), CustomListItem {
        override var dataSource: Any? = null
        /**
         * A ScheduleDetailsBinding over a parentless inflation of generate_key_custom is enough to
         * satisfy getBinding.
         */
        private val binding: ViewDataBinding =
            ScheduleDetailsBinding(null, LayoutInflater.from(context).inflate(R.layout.generate_key_custom, null, false))

        override fun getBinding(): ViewDataBinding = binding
    }

    @Test
    fun aRowKeepsItsItemAndAClickReportsTheItemLastBound() {
        val view = RowView(RuntimeEnvironment.getApplication())
        val clicked = mutableListOf<Row>()
        val holder = CustomListViewHolder<Row>(view) { clicked += it }

        holder.bind(Row("first"))
        holder.bind(Row("second"))
        view.performClick()

        assertEquals(Row("second"), view.dataSource)
        // One click gives exactly one callback, carrying the second row.
        assertEquals(listOf(Row("second")), clicked)
    }
}
