/*
 * Shows LoadingDialog in a Robolectric activity and inspects the view of the most recent alert
 * dialog. With a message the view is a row holding a spinner and then the text. Without a message
 * it is the spinner alone, padded.
 */
package app.ui.widgets

import android.app.Application
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.elnorel.elnorel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoadingDialogTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets a freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun showsTheSpinnerBesideTheMessage() {
        LoadingDialog.create(activity, R.string.loading).show()
        // The dialog's view is cast to LinearLayout, so a different root view makes the test fail
        // with a cast error.
        val layout = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as LinearLayout
        assertTrue(layout.getChildAt(0) is ProgressBar)
        assertEquals(activity.getString(R.string.loading), (layout.getChildAt(1) as TextView).text.toString())
    }

    @Test
    fun withoutAMessageShowsOnlyThePaddedSpinner() {
        LoadingDialog.create(activity).show()
        val view = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view
        assertTrue(view is ProgressBar)
        // Only the top padding is checked to be above zero.
        assertTrue(view.paddingTop > 0)
    }
}
