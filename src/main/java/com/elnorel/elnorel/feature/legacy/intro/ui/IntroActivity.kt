/*
 * Runs the intro carousel and hands off to the login screen. The view model's live data delivers
 * the pages, which go into a ViewPager adapter. Page-change callbacks then drive the dot
 * indicators, the background colour blend, and the last-page controls. On the last page the FAB is
 * replaced by the sign-in and register buttons, and a leftward drag over the pager fades the
 * content and can skip straight to login. Every exit path goes through openLogin, which starts
 * LoginActivity and finishes this activity.
 */
package com.elnorel.elnorel.feature.legacy.intro.ui

import android.animation.ArgbEvaluator
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.databinding.IntroActivityBinding
import app.intro.IntroPagerAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.support.DimensionUtils
import app.tutorial.TutorialViewModel
import analytics.events.isDarkTheme
import analytics.events.setStatusBarColorKeepingTheme
import intro.IntroData as IntroPage
import logging3.AppLogger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.auth.signin.LoginActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId

class IntroActivity() : BaseActivity(ScreenId.INTRO){
    /**
     * Set in onCreate and cleared in onDestroy; getBinding throws if read outside that window.
     */
    private var binding: IntroActivityBinding? = null
    private val getBinding: IntroActivityBinding
        get() = binding!!

    /**
     * Set from the loaded page list and used to tell which page is the last one and how many dots
     * to draw.
     */
    private var pageCount = 0

    /**
     * X position of the last ACTION_DOWN, used as the origin for the drag distance in onTouch.
     */
    private var touchStartX = 0f

    /* For Tutorial Functions */
    private val viewModel: TutorialViewModel by viewModel()

    private val getViewModel: TutorialViewModel
        get() = this.viewModel

    /**
     * Positions past 4 reuse the screen4 colour. In dark theme every page gets the same colour, so
     * the scroll blend has no visible effect.
     */
    private fun backgroundColorFor(position: Int): Int {
        if (isDarkTheme()) {
            return R.color.bg_white
        } else {
            return when(position){
                0 -> R.color.bg_intro_screen0
                1 -> R.color.bg_intro_screen1
                2 -> R.color.bg_intro_screen2
                3 -> R.color.bg_intro_screen3
                4 -> R.color.bg_intro_screen4
                else -> R.color.bg_intro_screen4
            }
        }
    }

    private fun onPagesLoaded(pages: List<IntroPage>) {
        pageCount = pages.size
        // Keeping every page off-screen alive avoids re-inflating pages while the user swipes back
        // and forth.
        getBinding.viewPager.offscreenPageLimit = pages.size
        getBinding.viewPager.adapter = IntroPagerAdapter(pages)
        AppLogger.uiLogger.logInfo("IntroActivity", "Intro Page#0 shown to user.")
        // Page 0 is logged and highlighted here directly, since the initial page is shown without
        // going through the page-change listener.
        updateIndicators(0)
    }

    private fun onSignInClick(view: View) {
        AppLogger.uiLogger.logInfo("IntroActivity", "SignIn Button Click")
        openLogin(false, true)
    }

    private fun onRegisterClick(view: View) {
        AppLogger.uiLogger.logInfo("IntroActivity", "Register Button Click")
        openLogin(true, false)
    }

    private fun onFabClick(view: View) {
        AppLogger.uiLogger.logInfo("IntroActivity", "FAB Button Click")
        // Advances exactly one page; the FAB is hidden on the last page, so it is not shown at the
        // end.
        getBinding.viewPager.currentItem++
    }

    private fun onTouch(view: View, event: MotionEvent): Boolean {
        // Both limits come from DimensionUtils.dpToPx, so they scale with screen density. At
        // density 2 the skip threshold is 220 px and the fade range is 600 px.
        val mSkipThreshold = DimensionUtils.dpToPx(this, 110).toFloat()
        val mMaxScrollablePageCount: Int = DimensionUtils.dpToPx(this, 300) /* page independent */
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                // Returning false leaves the down event to the ViewPager so its normal handling
                // still works.
                false
            }

            MotionEvent.ACTION_MOVE -> { /* show you are moving further */
                // Positive when the finger moved left of where it went down.
                val totalMovedWidth = touchStartX - event.x
                if (totalMovedWidth > 0) {
                    var alpha = 1f
                    // Fades linearly over the fade range. At density 2 a 300 px drag gives 1 -
                    // 300/600 = 0.5, and anything past 540 px is clamped to 0.1 by the next line.
                    alpha -= totalMovedWidth / mMaxScrollablePageCount
                    if (alpha < 0.1) alpha = 0.1f
                    getBinding.contentLayout.alpha = alpha
                    // The leftward drag is consumed so the pager does not also act on it.
                    true
                } else {
                    getBinding.contentLayout.alpha = 1f
                    false
                }
            }

            MotionEvent.ACTION_UP -> {
                // A leftward drag longer than the skip threshold on release opens sign-in; a
                // shorter one restores full opacity.
                if (mSkipThreshold < touchStartX - event.x) {
                    /* TODO: effect to give idea of finishing the task */
                    openLogin(false, true)
                } else {
                    /* TODO: effect to return back to position */
                    getBinding.contentLayout.alpha = 1f
                }
                false
            }

            else -> {
                false
            }
        }
    }

    private fun onPageSelected(position: Int) {
        AppLogger.uiLogger.logInfo("IntroActivity", "Intro Page#$position shown to user.")
        updateIndicators(position)
        when (position) {
            // Only the last page gets the touch listener, so the drag-to-skip gesture applies only
            // there.
            pageCount - 1 -> {
                getBinding.fab.hide()
                getBinding.llButtonContainer.visibility = View.VISIBLE
                getBinding.viewPager.setOnTouchListener { v, event ->
                    onTouch(v, event)
                }
                // Fires each time the last page is selected, including on return visits.
                getViewModel.logTutorialComplete()
            }
            else -> {
                getBinding.fab.show()
                getBinding.llButtonContainer.visibility = View.GONE
                // Clears the last-page listener so earlier pages swipe normally again.
                getBinding.viewPager.setOnTouchListener(null)
            }
        }
    }

    /**
     * Updates the indicators
     *
     * @param currentPage
     */
    private fun updateIndicators(currentPage: Int) {
        // Rebuilds every dot on each call instead of updating the old ones.
        val dots = arrayOfNulls<TextView>(pageCount)
        getBinding.layoutDots.removeAllViews()
        for (i in dots.indices) {
            dots[i] = TextView(this)
            dots[i]?.setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY))
            dots[i]?.setTextSize(35f)
            dots[i]?.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.intro_dot_dark_screen
                )
            )
            getBinding.layoutDots.addView(dots[i])
        }
        // Guards the highlight when there are no pages; with pages, currentPage must be a valid
        // index.
        if (dots.isNotEmpty()) {
            dots[currentPage]?.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.intro_dot_light_screen
                )
            )
        }
    }

    private fun applyStatusBarColor() {
        // Draws a semi-transparent black status bar over the coloured page background.
        setStatusBarColorKeepingTheme(ContextCompat.getColor(this, R.color.black_50))
    }

    companion object

    private fun openLogin(showRegister: Boolean, showLogin: Boolean) {
        val intent: Intent = Intent(this, LoginActivity::class.java)
        // The two extras tell LoginActivity which form to show: register is (true, false) and
        // sign-in is (false, true).
        intent.putExtra("show_register", showRegister)
        intent.putExtra("show_login", showLogin)
        startActivity(intent)
        // Finishing removes the intro from the back stack, so Back from login does not return
        // here.
        finish()
    }

    /***
     * Lifecycle Callbacks
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also closes the other activities in this task, so leaving the intro exits
        // the app's task.
        this.finishAffinity()
        this.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = IntroActivityBinding.inflate(layoutInflater)
        // The root of the content view is contentLayout, the same view whose alpha and background
        // are changed during swipes.
        this.setContentView(getBinding.contentLayout)

        getViewModel.logTutorialBegin()

        this.applyStatusBarColor()

        getViewModel.start()

        // The cast assumes the live data always carries intro pages.
        getViewModel.liveData.observe(this) { pages ->
            @Suppress("UNCHECKED_CAST")
            onPagesLoaded(pages as List<IntroPage>)
        }

        //region event handler
        getBinding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private val argbEvaluator = ArgbEvaluator()

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                // Blends from this page's colour to the next by the scroll fraction; an offset of
                // 0.25 gives a colour a quarter of the way to the next page.
                if (position < pageCount - 1) {
                    val colorUpdate = argbEvaluator.evaluate(
                        positionOffset,
                        ContextCompat.getColor(this@IntroActivity, backgroundColorFor(position)),
                        ContextCompat.getColor(this@IntroActivity, backgroundColorFor(position + 1))
                    ) as Int
                    getBinding.contentLayout.setBackgroundColor(colorUpdate)
                } else {
                    // The last page has no next colour, so its own colour is applied as is.
                    getBinding.contentLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            this@IntroActivity,
                            backgroundColorFor(position)
                        )
                    )
                }
            }

            override fun onPageSelected(position: Int) {
                this@IntroActivity.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        getBinding.btnSignIn.setOnClickListener { onSignInClick(it) }
        getBinding.btnRegister.setOnClickListener { onRegisterClick(it) }
        getBinding.fab.setOnClickListener { onFabClick(it) }
        //endregion
    }

    override fun onDestroy() {
        super.onDestroy()
        this.binding = null
    }

    override fun onPause() {
        super.onPause()
        if (this.isFinishing()) {
            // Fades the screen out when it closes after openLogin or Back, rather than on every
            // pause.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
