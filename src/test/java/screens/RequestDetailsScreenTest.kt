package screens

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import screens.request_details.RequestDetailsScreen

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestDetailsScreenTest {

    @Test
    fun showsTheSentRequestWithTheThanksToTheUsersAddress() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            RequestDetailsScreen("The door buzzer is silent", 0L, "ada@example.com")
        }
        shadowOf(Looper.getMainLooper()).idle()

        val texts = ComposeNodes.texts(activity)
        assertTrue(texts.contains("The door buzzer is silent"))
        assertTrue(texts.contains(activity.getString(R.string.request_details_thanks_message_email_s, "ada@example.com")))
    }
}
