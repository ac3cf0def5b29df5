/*
 * Runs the intro pager, whose page list comes from the view model; each list it emits rebuilds the
 * pager adapter and the page dots. While the user scrolls, the root background blends between
 * per-page colors. Selecting the last page swaps the next button for the login and register
 * buttons and attaches a touch listener. On that page a left swipe fades the screen and, past a
 * threshold, opens the login screen. pageCount, set from the loaded list, is what the scroll,
 * selection and dots logic compare positions against, and every path to login finishes this
 * activity.
 */
package com.elnorel.elnorel.legacy.intro.ui

import android.animation.ArgbEvaluator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import ids.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.ui.auth.signin.LoginActivity
import com.elnorel.elnorel.utils.KeyboardUtils
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.utils.NetworkUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import di.ComponentProvider
import viewmodel.IntroViewModel
import javax.inject.Inject

class IntroActivity : AppCompatActivity() {

    @Inject
    lateinit var vmFactory: IntroViewModel.ViewModelFactory

    /**
     * vmFactory is only filled by inject inside this block, so the first access to viewModel, in
     * onCreate, must come before any use of the factory.
     */
    private val viewModel: IntroViewModel by lazy {
        ComponentProvider
            .getInstance()
            .getComponent()
            .inject(this)

        ViewModelProviders.of(this, vmFactory).get(IntroViewModel::class.java)
    }

    private val touchListener = View.OnTouchListener { view, event ->
        handleSwipe(view, event)
    }

    /**
     * Zero until the first page list arrives; updateDots then draws nothing, and onPageSelected
     * treats position -1 as the last page.
     */
    private var pageCount: Int = 0

    /**
     * X position of the latest ACTION_DOWN, kept between touch events so MOVE and UP can measure
     * how far left the finger has travelled.
     */
    private var downX: Float = 0f

    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.intro_activity)

        viewModel.initialize()
        setupStatusBar()

        viewModel.loadPages()
        // Every list the view model emits goes through onPagesLoaded, which resets the pager,
        // pageCount and dots.
        viewModel
            .getPages()
            .observe(
                this,
                { list -> onPagesLoaded(list) }
            )

        findViewById<ViewPager>(ViewIds.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private val evaluator = ArgbEvaluator()

            @RequiresApi(11)
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Blends toward the next page's color by positionOffset; with five pages, position
                // 1 at offset 0.5 gives the color halfway between screen1 and screen2, while the
                // last page uses its own color unblended.
                if (position < pageCount - 1) {
                    val colorFrom = ContextCompat.getColor(this@IntroActivity, getScreenColorRes(position))
                    val colorTo = ContextCompat.getColor(this@IntroActivity, getScreenColorRes(position + 1))
                    findViewById<RelativeLayout>(ViewIds.rootLayout)?.let {
                        val colorUpdate = evaluator.evaluate(positionOffset, colorFrom, colorTo) as Int
                        it.setBackgroundColor(colorUpdate)
                    }
                } else {
                    findViewById<RelativeLayout>(ViewIds.rootLayout)?.let {
                        it.setBackgroundColor(ContextCompat.getColor(this@IntroActivity, getScreenColorRes(position)))
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                this@IntroActivity.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        findViewById<Button>(ViewIds.loginButton)?.setOnClickListener { onLoginClick(it) }
        findViewById<Button>(ViewIds.registerButton)?.setOnClickListener { onRegisterClick(it) }
        findViewById<FloatingActionButton>(ViewIds.nextButton)?.setOnClickListener { advancePage(it) }
    }

    override fun onBackPressed() {
        // finishAffinity also closes the activities below this one in the task, so back leaves the
        // app rather than returning to an earlier screen.
        finishAffinity()
        finish()
    }

    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            // The fade applies only when the activity is actually finishing, not on an ordinary
            // pause.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onResume() {
        super.onResume()

        ElnoRelApplication.getAnalytics().setCurrentScreen(this, "Intro screen", null)
    }

    private fun setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = ContextCompat.getColor(this@IntroActivity, R.color.black_50)
            }
        } else {
            // Before Lollipop the status bar color cannot be set, so the padding view reserved
            // under it is hidden.
            findViewById<View>(R.id.status_bar_padding).visibility = View.GONE
        }
    }

    private fun onLoginClick(@Suppress("UNUSED_PARAMETER") v: View) {
        openLogin(showLogin = true)
    }

    private fun onRegisterClick(@Suppress("UNUSED_PARAMETER") v: View) {
        openLogin(showRegister = true)
    }

    /**
     * Both extras are always written, with the unset one false, and this activity finishes once
     * login starts.
     */
    private fun openLogin(showRegister: Boolean = false, showLogin: Boolean = false) {
        val i = Intent(this@IntroActivity, LoginActivity::class.java)
        i.putExtra("show_register", showRegister)
        i.putExtra("show_login", showLogin)

        startActivity(i)
        finish()
    }

    private fun advancePage(@Suppress("UNUSED_PARAMETER") v: View) {
        findViewById<ViewPager>(ViewIds.viewPager)?.let { viewPager ->
            val currentArg = findViewById<ViewPager>(ViewIds.viewPager)?.currentItem ?: 0
            viewPager.currentItem = currentArg + 1
        }
    }

    @ColorRes
    private fun getScreenColorRes(position: Int): Int {
        return when {
            // The white-background case overrides every page color, so all pages share one color
            // and the scroll blend changes nothing; positions 4 and above share the screen4 color.
            KeyboardUtils.shouldUseWhiteBackground(this) -> R.color.bg_white
            else ->
                when (position) {
                    0 -> R.color.bg_intro_screen0
                    1 -> R.color.bg_intro_screen1
                    2 -> R.color.bg_intro_screen2
                    3 -> R.color.bg_intro_screen3
                    else -> R.color.bg_intro_screen4
                }
        }
    }

    private fun onPageSelected(position: Int) {
        updateDots(position)

        // Only the last page shows the login and register buttons and gets the swipe listener; any
        // other page clears the listener so swipes scroll normally.
        if (position == pageCount - 1) {
            findViewById<FloatingActionButton>(ViewIds.nextButton)?.hide()
            findViewById<LinearLayout>(ViewIds.buttonsLayout)?.visibility = View.VISIBLE
            findViewById<ViewGroup>(ViewIds.viewPager)?.setOnTouchListener(touchListener)
            viewModel.onLastPageShown()
        } else {
            findViewById<FloatingActionButton>(ViewIds.nextButton)?.show()
            findViewById<LinearLayout>(ViewIds.buttonsLayout)?.visibility = View.GONE
            findViewById<ViewGroup>(ViewIds.viewPager)?.setOnTouchListener(null)
        }
    }

    private fun updateDots(position: Int) {
        val dotsCount = pageCount
        // All dots are rebuilt on every call: each one is drawn dark first, and only the selected
        // one is then lightened, so position must be below pageCount.
        val dots = arrayOfNulls<TextView>(dotsCount)

        findViewById<LinearLayout>(ViewIds.dotsLayout)?.removeAllViews()
        for (i in 0 until dotsCount) {
            dots[i] = TextView(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dots[i]?.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            } else {
                dots[i]?.text = Html.fromHtml("&#8226;")
            }

            dots[i]?.textSize = 35f
            val color = ContextCompat.getColor(this, R.color.intro_dot_dark_screen)
            dots[i]?.setTextColor(color)

            findViewById<LinearLayout>(ViewIds.dotsLayout)?.addView(dots[i])
        }

        // Without pages there is no dot to highlight, and indexing the empty array would throw.
        if (dotsCount == 0) return

        val color = ContextCompat.getColor(this, R.color.intro_dot_light_screen)
        dots[position]?.setTextColor(color)
    }

    private fun <T> onPagesLoaded(list: List<T>) {
        pageCount = list.size

        // Setting the limit to the page count keeps every page built, so none is recreated while
        // the user swipes back and forth.
        findViewById<ViewPager>(ViewIds.viewPager)?.offscreenPageLimit = list.size
        findViewById<ViewPager>(ViewIds.viewPager)?.adapter = IntroPagesAdapter(list)

        Logger2.log("IntroFragment", "Live Data update $pageCount")
        updateDots(0)
    }

    // On the last page, swiping left fades the screen and opens the login screen once far enough
    private fun handleSwipe(@Suppress("UNUSED_PARAMETER") view: View, event: MotionEvent): Boolean {
        // offset is the release distance needed to open login, and delta is the distance over
        // which the screen fades out.
        val offset = NetworkUtils.dpToPx(this, 110)
        val delta = NetworkUtils.dpToPx(this, 300)

        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                false
            }

            MotionEvent.ACTION_UP -> {
                // Login opens only when the release point is more than offset pixels left of the
                // touch-down point.
                if (offset < downX - event.x) {
                    openLogin(showLogin = true)
                } else {
                    // A release short of the threshold restores full opacity after the fade
                    // applied during MOVE.
                    findViewById<RelativeLayout>(ViewIds.rootLayout)?.alpha = 1f
                }

                false
            }

            // Returning true while the finger is left of the touch-down point consumes the move, so
            // the pager does not scroll at the same time.
            MotionEvent.ACTION_MOVE -> {
                val currentDelta = downX - event.x
                if (currentDelta > 0) {
                    // For example, a finger 150dp left of the touch-down point gives 1 - 150/300 =
                    // 0.5, and from 270dp on the result is clamped to 0.1, so the screen never
                    // fully disappears.
                    var alpha = (1 - currentDelta / delta)
                    if (alpha < 0.1) {
                        alpha = 0.1f
                    }

                    findViewById<RelativeLayout>(ViewIds.rootLayout)?.alpha = alpha
                    true
                } else {
                    // Moving back to or right of the touch-down point undoes the fade and lets the
                    // pager handle the move.
                    findViewById<RelativeLayout>(ViewIds.rootLayout)?.alpha = 1f

                    false
                }
            }
            else -> false
        }
    }
}
