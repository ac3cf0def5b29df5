/*
 * Runs the swipeable intro pager. The view model delivers the page list through LiveData, and each
 * delivery rebuilds the adapter, the page count and the indicator dots. Page-scroll callbacks
 * blend the background between neighbouring pages' colors. On the last page the next button is
 * swapped for sign-in and register buttons, and a swipe-to-close listener is attached. The back
 * button, both buttons and the swipe all end in finishIntro, which closes the activity and posts
 * events on the default EventBus. pageCount is shared state: the observer sets it, and the dots,
 * colors and last-page checks read it, so it stays 0 until the first list arrives.
 */
package com.elnorel.elnorel.intro.ui

import android.animation.ArgbEvaluator
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.DimensionUtils
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ViewIds
import com.elnorel.elnorel.events.KeyboardRequestEvent
import com.elnorel.elnorel.events.RegisterEvent
import com.elnorel.elnorel.intro.di.component.AppComponentHolder
import com.elnorel.elnorel.intro.model.IntroPage
import com.elnorel.elnorel.intro.viewmodel.IntroViewModel
import com.elnorel.elnorel.utils.DeviceUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

class IntroActivity : AppCompatActivity() {

    private var pageCount: Int = 0

    @Inject
    lateinit var vmFactory: IntroViewModel.IntroViewModelFactory

    /**
     * Injection runs inside the lazy initializer, so vmFactory is filled in just before
     * ViewModelProvider uses it; reading vmFactory before the first viewModel access would throw,
     * since it is lateinit.
     */
    private val viewModel by lazy {
        AppComponentHolder.get().component().inject(this)
        ViewModelProvider(this, vmFactory).get(IntroViewModel::class.java)
    }

    // Swiping left on the last page fades the screen out and closes the intro
    private val swipeListener = View.OnTouchListener { view, event ->
        val triggerValue = DimensionUtils.toPx(this, 110).toFloat()
        // Both distances come from DimensionUtils.toPx and are recomputed on every touch event.
        val maxDragValue = DimensionUtils.toPx(this, 300).toFloat()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
            }
            MotionEvent.ACTION_MOVE -> {
                // deltaX is the touch x negated, so it is positive only when the pointer lies left
                // of the pager's left edge, where x is negative.
                val deltaX = 0f - event.x
                if (deltaX > 0) {
                    // Opacity falls linearly with drag distance and is floored at 0.1; a deltaX of
                    // a third of maxDragValue gives alpha 1 - 1/3, about 0.67.
                    var alpha = 1 - (deltaX / maxDragValue)
                    if (alpha < 0.1) {
                        alpha = 0.1f
                    }
                    findViewById<RelativeLayout>(ViewIds.root)?.alpha = alpha
                    // Consuming this move keeps the pager from scrolling with it; every other
                    // event falls through by returning false.
                    return@OnTouchListener true
                } else {
                    findViewById<RelativeLayout>(ViewIds.root)?.alpha = 1f
                }
            }
            MotionEvent.ACTION_UP -> {
                // The intro closes only if the release point lies more than triggerValue left of
                // the edge; a shorter drag restores full opacity instead.
                if (triggerValue < 0 - event.x) {
                    finishIntro(false)
                } else {
                    findViewById<RelativeLayout>(ViewIds.root)?.alpha = 1f
                }
            }
        }
        return@OnTouchListener false
    }

    private fun showDots(position: Int) {
        // Every call rebuilds all dots: old views are removed, pageCount new TextViews are added
        // in the dark color, and then only the one at position is lit.
        val dots = arrayOfNulls<TextView>(pageCount)
        val layoutDots = findViewById<LinearLayout>(ViewIds.layoutDots)
        layoutDots?.removeAllViews()
        for (i in 0 until pageCount) {
            dots[i] = TextView(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dots[i]?.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            } else {
                dots[i]?.text = Html.fromHtml("&#8226;")
            }
            dots[i]?.textSize = 35f
            dots[i]?.setTextColor(ContextCompat.getColor(this, R.color.intro_dot_dark_screen))
            layoutDots?.addView(dots[i])
        }

        // With no pages the array has no slot for position 0, which the observer's showDots(0)
        // would otherwise index.
        if (pageCount != 0) {
            dots[position]?.setTextColor(ContextCompat.getColor(this, R.color.intro_dot_light_screen))
        }
    }

    private fun setupStatusBar() {
        // On Lollipop and later the window draws the status bar in a translucent color; on older
        // versions the padding view reserved for it is hidden instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.black_50)
        } else {
            val statusBarPadding = findViewById<View>(R.id.status_bar_padding)
            statusBarPadding.visibility = View.GONE
        }
    }

    private fun finishIntro(register: Boolean) {
        // finish() does not stop this method, so the events below are still posted; RegisterEvent
        // is sent only for the register button, and KeyboardRequestEvent is sent on every exit.
        finish()
        if (register) {
            EventBus.getDefault().post(RegisterEvent())
        }
        EventBus.getDefault().post(KeyboardRequestEvent())
    }

    private fun pageBackgroundColor(position: Int): Int {
        var result: Int
        // The result is a color resource id that callers resolve with ContextCompat.getColor.
        // Tablets use white for every page, so the scroll blend leaves the color unchanged. Phones
        // map pages 0 to 3 to their own colors and any later page, such as position 5, to
        // bg_intro_screen4.
        if (DeviceUtils.isTablet(this)) {
            result = R.color.bg_white
        } else {
            result = R.color.bg_intro_screen4
            if (position == 0) {
                result = R.color.bg_intro_screen0
            } else if (position == 1) {
                result = R.color.bg_intro_screen1
            } else if (position == 2) {
                result = R.color.bg_intro_screen2
            } else if (position == 3) {
                result = R.color.bg_intro_screen3
            }
        }
        return result
    }

    private fun onPageChanged(position: Int) {
        showDots(position)

        // Only the last page shows the sign-in and register buttons and accepts the swipe-to-close
        // gesture. Leaving it hides them and detaches the listener so earlier pages swipe
        // normally; markLastPage runs each time the last page is selected.
        if (position == pageCount - 1) {
            findViewById<FloatingActionButton>(ViewIds.fab)?.hide()
            findViewById<LinearLayout>(ViewIds.ll_button_container)?.visibility = View.VISIBLE
            findViewById<ViewPager>(ViewIds.view_pager)?.setOnTouchListener(swipeListener)
            viewModel.markLastPage()
        } else {
            findViewById<FloatingActionButton>(ViewIds.fab)?.show()
            findViewById<LinearLayout>(ViewIds.ll_button_container)?.visibility = View.GONE
            findViewById<ViewPager>(ViewIds.view_pager)?.setOnTouchListener((null))
        }

    }

    override fun onBackPressed() {
        finishIntro(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intro_activity)



        // This first access to viewModel performs the injection and creates the view model.
        viewModel.start()
        setupStatusBar()

        viewModel.loadPages()
        // Each page list replaces the adapter and resets the dots to page 0; an offscreenPageLimit
        // equal to the page count keeps every page view alive rather than recreating it while
        // swiping.
        viewModel.pages.observe(this, Observer<List<IntroPage>> { pages ->
            pageCount = pages.size
            findViewById<ViewPager>(ViewIds.view_pager)?.offscreenPageLimit = pages.size
            findViewById<ViewPager>(ViewIds.view_pager)?.adapter = IntroPagerAdapter(pages)
            Logger.info("IntroFragment", "Live Data update $pageCount")
            showDots(0)
        })

        findViewById<ViewPager>(ViewIds.view_pager)?.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                private var argbEvaluator = ArgbEvaluator()

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    val layout = findViewById<RelativeLayout>(ViewIds.root)
                    // Blends from this page's color toward the next by positionOffset; halfway
                    // through a swipe, at offset 0.5, the background is an even mix of both
                    // colors.
                    if (position < pageCount - 1) {
                        val colorFrom = ContextCompat.getColor(this@IntroActivity, pageBackgroundColor(position))
                        val colorTo = ContextCompat.getColor(this@IntroActivity, pageBackgroundColor(position + 1))
                        val x = argbEvaluator.evaluate(positionOffset, colorFrom, colorTo)
                        layout?.setBackgroundColor(x as Int)
                    } else {
                        // The last one will remain its color
                        layout?.setBackgroundColor(ContextCompat.getColor(this@IntroActivity, pageBackgroundColor(position)))
                    }
                }

                override fun onPageSelected(position: Int) {
                    onPageChanged(position)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })


        findViewById<Button>(ViewIds.btn_sign_in)?.setOnClickListener {
            finishIntro(false)
        }

        findViewById<Button>(ViewIds.btn_register)?.setOnClickListener {
            finishIntro(true)
        }

        findViewById<FloatingActionButton>(ViewIds.fab)?.setOnClickListener {
            findViewById<ViewPager>(ViewIds.view_pager)?.let {
                // Advances one page from the current item, counting from 0 when the pager is not
                // found.
                it.currentItem = (findViewById<ViewPager>(ViewIds.view_pager)?.currentItem ?: 0) + 1
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The fade replaces the exit animation only when the activity is actually closing, not on
        // an ordinary pause.
        if (isFinishing) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onResume() {
        super.onResume()
        ElnoRelApplication.instance().setCurrentScreen(this, "Intro screen", null)
    }
}
