package app.databinding

import android.app.Application
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elnorel.elnorel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BindingLayoutsTest {

    private val inflater get() = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun dataBindingMapsTheTaggedAndIdentifiedViewsOfItsLayout() {
        val root = inflater.inflate(R.layout.generate_key_custom, null, false)
        val binding = ScheduleDetailsBinding(null, root)
        assertSame(root, binding.root)
        assertEquals(R.id.tv_starts_date, binding.startDateText.id)
        assertEquals(R.id.tv_pass_limit_description, binding.durationMessageText.id)
        binding.executePendingBindings()
        assertFalse(binding.hasPendingBindings())
    }

    @Test
    fun viewBindingFindsEveryViewAndNamesAMissingOne() {
        val binding = ActivityElsaNixKeyBinding.inflate(inflater)
        assertSame(binding.root, binding.contentLayout)
        assertEquals(R.id.mainButton, binding.mainButton.id)
        val error = runCatching { ActivityElsaNixKeyBinding.bind(FrameLayout(RuntimeEnvironment.getApplication())) }.exceptionOrNull()
        assertTrue(error is NullPointerException && error.message!!.startsWith("Missing required view with ID"))
    }
}
