package onboarding

import android.content.Context
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elnorel.elnorel.R
import com.fullstory.FS

/**
 * Pager adapter for onboarding pages. Every title, and every body text, is given the same line
 * count as the tallest one measured.
 */
class OnboardingPagerAdapter(private val resourceList: List<OnboardingPage>) : PagerAdapter() {
    /**
     * Largest line counts measured so far. They only grow and are never reset.
     */
    private var titleLines = 0
    private var textLines = 0

    // gather each title and text's views so they can be modified simultaneously
    private val titleViews = mutableListOf<TextView>()
    private val textViews = mutableListOf<TextView>()

    // created lazily on the first instantiateItem call
    private var inflater: LayoutInflater? = null

    override fun getCount(): Int {
        return resourceList.size
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        // The page key is the inflated view itself, because instantiateItem returns the layout.
        return view === item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (inflater == null) {
            inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        // Not attached here because the layout is added to the container explicitly below.
        val layout = inflater!!.inflate(R.layout.fragment_elsanix_onboarding, container, false)

        val onboardingPage = resourceList[position]

        val title = layout.findViewById<TextView>(R.id.tvTitle)!!
        title.setText(onboardingPage.titleRes)

        val text = layout.findViewById<TextView>(R.id.tvText)!!
        val textHtml = container.context.resources.getString(onboardingPage.textRes)
        text.text = Html.fromHtml(textHtml, Html.FROM_HTML_MODE_LEGACY)
        // Lets the body scroll when its content exceeds the fixed line count applied later.
        text.movementMethod = ScrollingMovementMethod()

        val imageView = layout.findViewById<ImageView>(R.id.ivMain)
        FS.Resources_setImageResource(imageView, onboardingPage.imageRes)

        // Lines must be explicitly set in order to make all of the textview uniform in size
        textViews.add(text)
        titleViews.add(title)
        // Posting defers the measurement until after layout. Before layout, lineCount is still 0.
        title.post({ syncTitleLines(title) })
        text.post({ syncTextLines(text) })

        container.addView(layout)

        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        titleViews.remove(view.findViewById<TextView>(R.id.tvTitle))
        textViews.remove(view.findViewById<TextView>(R.id.tvText))
        (container as ViewPager).removeView(view)
    }

    // equal number of lines for each of the created views on the ui thread
    private fun syncTitleLines(view: TextView) {
        // TextView is bigger than previous so update the line count
        if (titleLines < view.lineCount) {
            titleLines = view.lineCount
        }

        // sync each title view's lines to the greatest number of lines
        if (titleViews.contains(view)) {
            // Each call for a live page applies the current maximum to every live page, so the
            // last call leaves them all equal.
            for (instantiatedView in titleViews) {
                instantiatedView.setLines(titleLines)
            }
        }
    }

    // equal number of text lines for each of the created views on the ui thread
    private fun syncTextLines(view: TextView) {
        // TextView is bigger than previous so update the line count
        if (textLines < view.lineCount) {
            textLines = view.lineCount
        }

        // sync each text view's lines to the greatest number of lines
        if (textViews.contains(view)) {
            for (instantiatedView in textViews) {
                instantiatedView.setLines(textLines)
            }
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE
    }
}
