/*
 * Inflates one page per resource entry (image, title, subtitle) for a ViewPager and keeps title
 * and subtitle heights equal across the live pages. Each new page adds its two text views to
 * shared lists and posts a measurement. That measurement raises a running line maximum and applies
 * it to every listed view. destroyItem and clearCachedViews drop views from those lists.
 */
package com.elnorel.elnorel.feature.onboarding.delivery_pass

import android.content.Context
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

class OnboardingPagerAdapter(
  private val resourceList: List<OnboardingViewResource>
) : PagerAdapter() {

  private var maxTitleLines = 0

  private var maxTextLines = 0

  private val titleViews = ArrayList<TextView>()
  private val textViews = ArrayList<TextView>()

  private var inflater: LayoutInflater? = null

  data class OnboardingViewResource(
    val imageRes: Int,
    val titleRes: Int,
    val subtitleRes: Int
  )

  /**
   * lineCount is only meaningful after layout, which is why this runs from a posted runnable. The
   * maximum only grows: with titles of 2, 3 and 1 lines, all end at 3, and the value is never
   * reset.
   */
  private fun syncTitleLines(titleTextView: TextView) {
    if (maxTitleLines < titleTextView.lineCount) {
      maxTitleLines = titleTextView.lineCount
    }

    /**
     * Each call re-applies the current maximum to every live page, so the last call leaves them
     * all equal.
     */
    if (titleViews.contains(titleTextView)) {
      for (view in titleViews) {
        view.setLines(maxTitleLines)
      }
    }
  }

  private fun syncTextLines(textView: TextView) {
    if (maxTextLines < textView.lineCount) {
      maxTextLines = textView.lineCount
    }

    // A view already removed by destroyItem or clearCachedViews still raises the maximum but
    // triggers no re-apply.
    if (textViews.contains(textView)) {
      for (view in textViews) {
        view.setLines(maxTextLines)
      }
    }
  }

  override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
    val page = `object` as View
    titleViews.remove(page.findViewById<TextView>(R.id.tvTitle))
    textViews.remove(page.findViewById<TextView>(R.id.tvText))
    (container as ViewPager).removeView(page)
  }

  /**
   * The activity calls this before notifyDataSetChanged, so views of pages about to be rebuilt
   * leave the lists.
   */
  fun clearCachedViews() {
    titleViews.clear()
    textViews.clear()
  }

  override fun getCount(): Int {
    return resourceList.size
  }

  /**
   * POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all pages, so
   * removing an entry from the list refreshes every page's content.
   */
  override fun getItemPosition(`object`: Any): Int {
    // Forces replace all
    return POSITION_NONE
  }

  override fun instantiateItem(
    container: ViewGroup,
    position: Int
  ): Any {
    // Created once from the first container's context and reused for later pages.
    if (inflater == null) {
      inflater =
        container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    val layout =
      inflater!!.inflate(R.layout.fragment_elsanix_onboarding, container, false)
    val resource = resourceList[position]

    val titleTextView = layout.findViewById<TextView>(R.id.tvTitle)!!
    titleTextView.setText(resource.titleRes)

    val subtitleTextView = layout.findViewById<TextView>(R.id.tvText)!!
    subtitleTextView.text = container.context.resources.getString(resource.subtitleRes)
    subtitleTextView.movementMethod = ScrollingMovementMethod()

    layout.findViewById<ImageView>(R.id.ivMain)?.let {
      FS.Resources_setImageResource(it, resource.imageRes)
    }

    // Views are listed before the posts run, otherwise the contains check in the sync methods
    // would skip them.
    textViews.add(subtitleTextView)
    titleViews.add(titleTextView)
    titleTextView.post {
      syncTitleLines(titleTextView)
    }
    subtitleTextView.post {
      syncTextLines(subtitleTextView)
    }

    container.addView(layout)
    return layout
  }

  override fun isViewFromObject(
    view: View,
    `object`: Any
  ): Boolean {
    return view === `object`
  }
}
