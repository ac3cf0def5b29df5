/*
 * Pages through a fixed list of feature images in a ViewPager, with a row of dots marking the
 * current page and a Next button that becomes Got it on the last page. onCreate builds the pager
 * and the buttons. showPage redraws the dots and the Next label; it runs once for page 0 and then
 * from the page-change listener each time a page is selected. The companion's shouldShow reads and
 * clears a one-shot flag in the default shared preferences before starting the activity.
 */
package com.elnorel.elnorel.feature.onboarding.new_feature

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.databinding.ActivityNewFeatureBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.onboarding.ChainActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId

/**
 * The app's new features, shown once after an update (OnAppUpdateReceived sets
 * "show_new_features"): one page a feature, Next to page on, Got it or Close to leave.
 */
class NewFeatureActivity : ChainActivity(ScreenId.NEW_FEATURES) {

    private lateinit var binding: ActivityNewFeatureBinding

    /**
     * Drawable ids in display order; the adapter, the dots and the last-page test all use this
     * list's size, so adding an entry needs no other change.
     */
    private val pages = listOf(
        R.drawable.new_feature_elsanix,
        R.drawable.new_feature_doorman,
        R.drawable.new_feature_elevator,
        R.drawable.new_feature_reset_pin,
        R.drawable.new_feature_baloons,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewFeatureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleText.setText(R.string.activity_new_feature_main_title)
        binding.viewPager.adapter = FeaturePagerAdapter(pages)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // onPageSelected fires for swipes as well as for the Next button, so the dots and the
            // label follow either one.
            override fun onPageSelected(position: Int) = showPage(position)
        })
        binding.featureButton.setText(R.string.activity_new_feature_close)
        // This button closes the screen from any page, not just the last one.
        binding.featureButton.setOnClickListener { finish() }
        binding.nextButton.setOnClickListener {
            // On the last page next equals pages.size, so the tap finishes the activity instead of
            // paging: with five pages, Next on index 4 gives 5 and finishes.
            val next = binding.viewPager.currentItem + 1
            if (next < pages.size) binding.viewPager.currentItem = next else finish()
        }
        // The listener does not fire for the page shown first, so page 0 is drawn here.
        showPage(0)
    }

    private fun showPage(position: Int) {
        val last = position == pages.size - 1
        binding.nextButton.setText(if (last) R.string.activity_new_feature_got_it else R.string.next)
        // The dots are rebuilt from scratch on every page change rather than recoloured, one
        // TextView per page.
        binding.dotsLayout.removeAllViews()
        pages.indices.forEach { i ->
            val dot = TextView(this)
            dot.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            dot.textSize = 35f
            // Only the dot at the selected index gets the highlight colour.
            val color = if (i == position) R.color.old_blue else R.color.new_feature_dot_dark_screen
            dot.setTextColor(ContextCompat.getColor(this, color))
            binding.dotsLayout.addView(dot)
        }
    }

    private class FeaturePagerAdapter(private val images: List<Int>) : PagerAdapter() {
        override fun getCount(): Int = images.size

        /**
         * instantiateItem returns the ImageView itself as the page key, so an identity check
         * matches a view to its page.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.setImageResource(images[position])
            container.addView(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Because the key is the view, destroying a page only removes it from the container.
            container.removeView(`object` as View)
        }
    }

    companion object {
        private const val SHOW_NEW_FEATURES = "show_new_features"

        /**
         * Starts the screen once after an update; returns whether it was started.
         */
        fun shouldShow(activity: Activity): Boolean {
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            // A missing flag reads as false, so nothing opens until the flag has been set to true.
            if (!preferences.getBoolean(SHOW_NEW_FEATURES, false)) return false
            // The flag is cleared before the activity starts, so a second call returns false and
            // the screen opens once for each time the flag is set.
            preferences.edit().putBoolean(SHOW_NEW_FEATURES, false).apply()
            activity.startActivity(Intent(activity, NewFeatureActivity::class.java))
            return true
        }
    }
}
