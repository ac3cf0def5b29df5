/*
 * Runs an onboarding pager that starts on an intro page and then walks through three feature
 * pages, with a row of dot indicators and a Next button. pageCount is shared state: onCreate
 * builds four pages, and onPageScrolled removes the intro page once the user moves past it,
 * lowering pageCount to 3. updateIndicators, onNextClicked and onPageSelected all read pageCount,
 * so they see the smaller count from then on. While the pager's touch listener is this activity, a
 * left swipe fades the screen and can close it instead of paging. That listener is set on the
 * intro page and on the last page only.
 */
package com.elnorel.elnorel.legacy.integration.salto.ui

import android.animation.ArgbEvaluator
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import views.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.utils.NetworkUtils

/**
 * Activity to show the Salto KS onboarding screens
 */
class OnboardingActivity : BaseActivity(), View.OnTouchListener {

    /**
     * Number of pages the pager currently holds. It starts at 4 and is decremented exactly once,
     * when the intro page is removed.
     */
    private var pageCount = 4
    private var adapter: PagerAdapter? = null

    /**
     * Rebuilds every dot from scratch on each call and colours only the dot at position. A
     * pageCount of 0 leaves no dots and skips the highlight.
     */
    private fun updateIndicators(position: Int) {
        val tv = arrayOfNulls<TextView>(pageCount)
        findViewById<LinearLayout>(ViewIds.indicatorLayout).removeAllViews()

        for (x in 0 until pageCount) {
            tv[x] = TextView(this)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // Sets the text to a single bullet character.
                tv[x]?.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                tv[x]?.text = Html.fromHtml("&#8226;")
            }

            tv[x]?.textSize = 35f
            tv[x]?.setTextColor(ContextCompat.getColor(this, R.color.new_feature_dot_dark_screen))
            findViewById<LinearLayout>(ViewIds.indicatorLayout).addView(tv[x])
        }
        if(pageCount != 0) {
            // The dot for the current page gets a different colour from all the other dots.
            tv[position]?.setTextColor(ContextCompat.getColor(this, R.color.old_blue))
        }
    }

    /**
     * Swipe-to-dismiss is attached only on the last page. On other pages the listener is cleared
     * so that normal paging works.
     */
    private fun onPageSelected(position: Int) {
        updateIndicators(position)
        if (position == pageCount - 1) {
            findViewById<ViewPager>(ViewIds.viewPager).setOnTouchListener(this)
        } else {
            findViewById<ViewPager>(ViewIds.viewPager).setOnTouchListener(null)
        }
    }

    private fun configureWindowFlags() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

    /**
     * X position at ACTION_DOWN. MOVE and UP measure the leftward distance from this point.
     */
    private var touchStartX: Float = 0.toFloat()

    /**
     * Swiping left fades the screen out and closes it once the swipe passes the dismiss threshold.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> touchStartX = event.x
            MotionEvent.ACTION_MOVE -> {
                val x = touchStartX - event.x
                if (x > 0) {
                    // Alpha falls linearly with leftward distance. For example, with fadeDistance
                    // 900 px, a 450 px drag gives 0.5. An 850 px drag gives about 0.06, which is
                    // then clamped up to 0.1.
                    val scale = 1f - x / fadeDistance
                    findViewById<ConstraintLayout>(ViewIds.rootLayout).alpha = if (scale < .1)
                        .1f
                    else
                        scale
                    return true
                } else
                    findViewById<ConstraintLayout>(ViewIds.rootLayout).alpha = 1f
            }
            MotionEvent.ACTION_UP ->
                if (dismissThreshold < touchStartX - event.x)
                    finish()
                else
                    findViewById<ConstraintLayout>(ViewIds.rootLayout).alpha = 1f
        }
        return false
    }

    /**
     * Placeholder pixel values. onCreate replaces both with NetworkUtils.dpToPx results for 110
     * and 300.
     */
    private var dismissThreshold = 500
    private var fadeDistance = 500

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.apply {
            setTitle(R.string.fragment_elsanix_onboarding_header_1)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.icon_close)
        }
        // On Lollipop and later, content is laid out under the status bar. On older versions the
        // spacer view reserved for that area is hidden.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } else {
            findViewById<View>(ViewIds.statusBarSpacer).visibility = View.GONE
        }

        updateIndicators(0)
        configureWindowFlags()
        val pages = ArrayList<OnboardingPage>(pageCount)
        pages.add(OnboardingPage(R.drawable.elsanix_onboarding_1, R.string.fragment_elsanix_onboarding_title_1, R.string.fragment_elsanix_onboarding_description_1))
        pages.add(OnboardingPage(R.drawable.elsanix_onboarding_2, R.string.fragment_elsanix_onboarding_title_2, R.string.fragment_elsanix_onboarding_description_2))
        pages.add(OnboardingPage(R.drawable.elsanix_onboarding_3, R.string.fragment_elsanix_onboarding_title_3, R.string.fragment_elsanix_onboarding_description_3))
        pages.add(OnboardingPage(R.drawable.elsanix_onboarding_4, R.string.fragment_elsanix_onboarding_title_4, R.string.fragment_elsanix_onboarding_description_4))

        adapter = OnboardingPagerAdapter(pages)
        // Keeps every page alive instead of letting the pager destroy off-screen pages.
        findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = pageCount
        findViewById<ViewPager>(ViewIds.viewPager).adapter = adapter

        dismissThreshold = NetworkUtils.dpToPx(this, 110)
        fadeDistance = NetworkUtils.dpToPx(this, 300)

        findViewById<ViewPager>(ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            private val evaluator = ArgbEvaluator()

            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Position 0 needs no change. Before the intro page is removed, position 0 is the
                // intro itself.
                if (position == 0) {
                } else if (position < pageCount - 1) {
                    // Once the user moves on, drop the first page so it is no longer shown
                    if (pageCount > 3) {
                        // Runs once, when the pager reaches page index 1 while 4 pages exist.
                        // After removal that page becomes index 0, so setCurrentItem(0, false)
                        // keeps the user on the same content without animation. pageCount is now
                        // 3, so this block never runs again.
                        pageCount--
                        pages.removeAt(0)
                        adapter?.notifyDataSetChanged()
                        findViewById<ViewPager>(ViewIds.viewPager)?.setCurrentItem(0, false)
                        findViewById<LinearLayout>(ViewIds.indicatorLayout)?.visibility = View.VISIBLE
                        // Turns off the swipe-to-dismiss that was active on the intro page.
                        findViewById<ViewPager>(ViewIds.viewPager).setOnTouchListener(null)
                    }
                    findViewById<Button>(ViewIds.nextButton).setText(R.string.fragment_elsanix_onboarding_next)
                    supportActionBar?.setTitle(R.string.fragment_elsanix_onboarding_header_2)
                } else {
                    findViewById<Button>(ViewIds.nextButton).setText(R.string.fragment_elsanix_onboarding_done)
                    supportActionBar?.setTitle(R.string.fragment_elsanix_onboarding_header_2)
                }
            }

            override fun onPageSelected(position: Int) {
                this@OnboardingActivity.onPageSelected(position)
            }
        })

        // Makes the intro page swipe-to-dismiss. A left swipe there fades and closes the screen,
        // so the Next button is the way forward.
        findViewById<ViewPager>(ViewIds.viewPager).setOnTouchListener(this)

        if (pageCount < 2) {
            findViewById<LinearLayout>(ViewIds.indicatorLayout).visibility = View.INVISIBLE
        }
        findViewById<Button>(ViewIds.nextButton).setOnClickListener { onNextClicked(it) }
        // With more than one page, the first label invites the user into the pages. onPageScrolled
        // later changes it to next or done.
        if (pageCount > 1)
            findViewById<Button>(ViewIds.nextButton).setText(R.string.fragment_elsanix_onboarding_show_me)

        Logger2.log("ElsaNixOnboardingActivity", "onCreate")
    }

    private fun onNextClicked(view: View) {
        val currentItem = findViewById<ViewPager>(ViewIds.viewPager)?.currentItem ?: 0
        if (currentItem < pageCount - 1) {
            // Animates the move only once the intro has been removed (pageCount below 4). The jump
            // from the intro page is instant.
            findViewById<ViewPager>(ViewIds.viewPager)?.setCurrentItem(currentItem + 1, pageCount < 4)
        } else {

            // From the last page, Next opens the tab screen, asks it for the home tab, and closes
            // this screen.
            val intent = Intent(this, TabActivity::class.java)
            intent.putExtra("open_home_tab", true)
            startActivity(intent)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button shows the close icon set in onCreate, so it simply finishes.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing 0 for both animations removes the transition when this screen leaves.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
        // Reports a screen view each time the activity resumes, not only on first creation.
        trackScreen("elsanix_onboarding")
    }
}
