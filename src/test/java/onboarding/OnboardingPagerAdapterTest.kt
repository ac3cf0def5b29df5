/*
 * Builds an OnboardingPagerAdapter over two pages inside Robolectric, checks its page count, then
 * instantiates the second page into a bare ViewPager and reads its title and description views.
 * The expected strings are resolved from the same resource ids the pages were built with, so the
 * test follows the string resources rather than fixed text.
 */
package onboarding

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.elnorel.elnorel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingPagerAdapterTest {

    @Test
    fun eachPageShowsItsTitleAndText() {
        val app = RuntimeEnvironment.getApplication()
        val pages = listOf(
            OnboardingPage(R.drawable.elsanix_onboarding_1, R.string.fragment_elsanix_onboarding_title_1, R.string.fragment_elsanix_onboarding_description_1),
            OnboardingPage(R.drawable.elsanix_onboarding_2, R.string.fragment_elsanix_onboarding_title_2, R.string.fragment_elsanix_onboarding_description_2),
        )
        val pager = ViewPager(app)
        val adapter = OnboardingPagerAdapter(pages)
        assertEquals(2, adapter.count)

        // Position 1 is the second entry of pages, and the result is cast to View, so the adapter
        // is expected to return the inflated page itself, which isViewFromObject must then accept
        // when compared with itself.
        val page = adapter.instantiateItem(pager, 1) as View
        assertTrue(adapter.isViewFromObject(page, page))
        assertEquals(app.getString(R.string.fragment_elsanix_onboarding_title_2), page.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals(app.getString(R.string.fragment_elsanix_onboarding_description_2), page.findViewById<TextView>(R.id.tvText)!!.text.toString())
    }
}
