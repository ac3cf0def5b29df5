/*
 * Shows a swipeable onboarding pager of four pages with a dot indicator, a toolbar close button
 * and a button that advances pages or, on the last page, opens TabActivity. onCreate builds the
 * pages and wires the listeners. The page-change listener drops the first page once the pager
 * moves past it, shrinking pageCount to 3, and switches the button label and title. The activity
 * is the pager's touch listener on the first and last pages: it fades the screen as the user drags
 * left and finishes it when released past a threshold. pageCount is shared by buildDots, the
 * listeners and the button, so it must change together with the adapter's data.
 */
package com.elnorel.elnorel.integration.salto.ui

import android.animation.ArgbEvaluator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.DimensionUtils
import com.elnorel.elnorel.R
import com.elnorel.elnorel.TabActivity
import kotlinx.android.synthetic.main.activity_onboarding.*

class OnboardingActivity : BaseActivity(), View.OnTouchListener {

    // Starts at four, matching the pages added in onCreate, and drops to 3 once, when the first
    // page is removed; it never goes lower.
    private var pageCount = 4
    private var pagerAdapter: PagerAdapter? = null

    // X of the last ACTION_DOWN; onTouch measures the swipe distance from here.
    private var touchDownX = 0f
    // Replaced in onCreate by pixel values from 110dp and 300dp; the initial 500 holds only until
    // then.
    private var dismissThreshold = 500
    private var alphaRange = 500

    // Rebuilds the indicator from scratch: old dots are removed, pageCount bullet TextViews are
    // added in the dark color, and the dot at page is recolored blue, so page must be below
    // pageCount.
    private fun buildDots(page: Int) {
        val dots = arrayOfNulls<TextView>(pageCount)
        layoutDots.removeAllViews()
        for (i in 0 until pageCount) {
            dots[i] = TextView(this)
            // The flag overload of Html.fromHtml exists only from API 24; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dots[i]?.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            } else {
                dots[i]?.text = Html.fromHtml("&#8226;")
            }

            dots[i]?.textSize = 35f
            dots[i]?.setTextColor(ContextCompat.getColor(this, R.color.new_feature_dot_dark_screen))
            layoutDots.addView(dots[i])
        }

        if (dots.isNotEmpty()) {
            dots[page]?.setTextColor(ContextCompat.getColor(this, R.color.blue))
        }
    }

    private fun addStatusBarFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

    // Runs on every page selection and keeps the dismiss gesture only on the last page, so left
    // swipes on middle pages reach the pager.
    private fun onPageChanged(selectedPage: Int) {
        buildDots(selectedPage)

        if (selectedPage == pageCount - 1) {
            // last page: swiping left closes the screen
            viewPager.setOnTouchListener(this)
        } else {
            // still pages are left
            viewPager.setOnTouchListener(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setTitle(R.string.fragment_elsanix_onboarding_header_1)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.icon_close)
        }

        // Draw the layout behind the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            status_bar_padding.visibility = View.GONE
        }

        buildDots(0)
        addStatusBarFlag()

        val pagerData = ArrayList<OnboardingPage>(pageCount)
        pagerData.add(OnboardingPage(R.drawable.elsanix_onboarding_1, R.string.fragment_elsanix_onboarding_title_1, R.string.fragment_elsanix_onboarding_description_1))
        pagerData.add(OnboardingPage(R.drawable.elsanix_onboarding_2, R.string.fragment_elsanix_onboarding_title_2, R.string.fragment_elsanix_onboarding_description_2))
        pagerData.add(OnboardingPage(R.drawable.elsanix_onboarding_3, R.string.fragment_elsanix_onboarding_title_3, R.string.fragment_elsanix_onboarding_description_3))
        pagerData.add(OnboardingPage(R.drawable.elsanix_onboarding_4, R.string.fragment_elsanix_onboarding_title_4, R.string.fragment_elsanix_onboarding_description_4))

        pagerAdapter = OnboardingPagerAdapter(pagerData)
        // Keeps all pages in memory, so the pager does not recreate them while swiping.
        viewPager.offscreenPageLimit = pageCount
        viewPager.adapter = pagerAdapter

        // Example: at density 2 the dismiss threshold is 220px and the fade range is 600px.
        dismissThreshold = DimensionUtils.dpToPx(this, 110)
        alphaRange = DimensionUtils.dpToPx(this, 300)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            private val argbEvaluator = ArgbEvaluator()

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Trace: leaving page 0 reports position 1 with pageCount 4, so the first page is
                // removed, pageCount becomes 3 and the pager jumps without animation to index 0,
                // the former second page. After that, position 1 shows the next label and position
                // 2, the last, shows done.
                if (position != 0 && position < pageCount - 1) {
                    if (pageCount > 3) {
                        pageCount--
                        pagerData.removeAt(0)
                        pagerAdapter?.notifyDataSetChanged()
                        viewPager?.setCurrentItem(0, false)
                        layoutDots?.visibility = View.VISIBLE
                        // Turns off the dismiss gesture, which was active on the removed first
                        // page.
                        viewPager.setOnTouchListener(null)
                    }

                    btNext.setText(R.string.fragment_elsanix_onboarding_next)
                    supportActionBar?.setTitle(R.string.fragment_elsanix_onboarding_header_2)
                } else if (position != 0) {
                    btNext.setText(R.string.fragment_elsanix_onboarding_done)
                    supportActionBar?.setTitle(R.string.fragment_elsanix_onboarding_header_2)
                }
            }

            override fun onPageSelected(position: Int) {
                onPageChanged(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // Set from the start, so the first page also fades and dismisses on a left swipe until the
        // listener is cleared.
        viewPager.setOnTouchListener(this)
        if (pageCount < 2) {
            layoutDots.visibility = View.INVISIBLE
        }

        btNext.setOnClickListener {
            val currentPage = viewPager?.currentItem ?: 0
            if (currentPage < pageCount - 1) {
                // Animates only once pageCount is below 4; the first step from page 0 jumps, like
                // the instant jump back to index 0 after that page is removed.
                viewPager?.setCurrentItem(currentPage + 1, pageCount < 4)
            } else {
                // done presssed
                val intent = Intent(this@OnboardingActivity, TabActivity::class.java)
                // Asks TabActivity to open its home tab; finishing means back does not return to
                // the onboarding.
                intent.putExtra("open_home_tab", true)
                startActivity(intent)
                finish()
            }
        }

        if (pageCount > 1) {
            // Label for the first page; onPageScrolled later replaces it with next or done.
            btNext.setText(R.string.fragment_elsanix_onboarding_show_me)
        }
        Logger.log("ElsaNixOnboardingActivity", "onCreate")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    }

    override fun onPause() {
        super.onPause()
        // Disables the transition animation when leaving this screen.
        overridePendingTransition(0,0)
    }

    override fun onResume() {
        super.onResume()
        trackScreen("elsanix_onboarding")
    }

    // Fades the screen while swiping left and closes it when released past the threshold
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // A null event is left unhandled.
        event?:return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> touchDownX = event.x

            MotionEvent.ACTION_MOVE -> {
                val distance = touchDownX - event.x
                if (distance > 0) {
                    // Fade is linear over alphaRange and floored at 0.1: with alphaRange 600px, a
                    // 300px drag gives 0.5 and a 900px drag gives 0.1.
                    val alpha = 1 - (distance / alphaRange)
                    rootView.alpha = if (alpha < .1) .1f else alpha
                    // Returning true keeps this move from reaching the pager's own onTouchEvent.
                    return true
                } else {
                    rootView.alpha = 1f
                }
            }
            MotionEvent.ACTION_UP -> {
                // Dismisses only when the net leftward distance from the down point exceeds the
                // threshold, for example more than 220px at density 2; otherwise full opacity is
                // restored.
                if (dismissThreshold < touchDownX - event.x) {
                    finish()
                } else {
                    rootView.alpha = 1f
                }
            }
        }

        return false
    }
}
