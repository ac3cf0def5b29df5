/*
 * Runs a paged onboarding flow that walks a user through setting up a keypad PIN, entered through
 * shouldShowOnboarding, which decides whether to start it. A ViewPager holds the pages and a
 * single bottom button whose label, toolbar title and click action are rebound to whichever page
 * the pager reports while scrolling. Page actions that save or check a PIN run on the IO
 * dispatcher, then hop back to Main to either advance with nextStep or show a toast. A custom
 * touch listener consumes every pager touch, so swipes move pages only through this class's own
 * rules. The progress overlay and finish() are the two ways out.
 */
package com.elnorel.elnorel.legacy.keypad.onboarding.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.legacy.keypad.onboarding.viewmodel.ViewModel
import com.elnorel.elnorel.legacy.preferences.AccountTypePreferences
import logging3.AppLogger
import com.elnorel.elnorel.utils.KeyboardUtils
import com.elnorel.elnorel.utils.NetworkUtils

import di.RegistrationComponent
import di.RegistrationComponentBuilder

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.keypad_onboarding_activity.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the host for the onboarding fragments: they reach it through the navigation and
 * next-enabled listener interfaces, and it owns the coroutine scope their PIN work runs in.
 */
class KeyPadOnBoardingActivity : BaseActivity(), OnboardingNavigationListener,
        OnNextEnabledListener, CoroutineScope {

    private var pagerAdapter: OnboardingPagerAdapter? = null

    lateinit var registrationComponent: RegistrationComponent

    /**
     * Set on every onPageScrolled callback, so during a drag it holds the leftmost visible page
     * rather than the settled one.
     */
    var currentPage: Int = 0
    /**
     * Kept in step with the button by setNextEnabled; the swipe handler reads it to block a
     * forward swipe from the first page.
     */
    private var nextEnabled: Boolean = true
    /**
     * Placeholder only; initViewPager replaces it with 110dp in pixels, e.g. 275px at density 2.5.
     */
    private var swipeThreshold: Int = 500

    /**
     * X of the last ACTION_DOWN, kept on the activity so every touch listener installed by
     * onPageSelected reads the same value.
     */
    private var downX: Float = 0f

    lateinit var viewModel: ViewModel

    companion object {
        // Opens the onboarding once per user and unit, when the keypad is enabled and both PINs are set
        fun shouldShowOnboarding(activity: Activity): Boolean {
            // The key joins user id and unit id, e.g. "42;7;stashedFeatureKeyPad", so each user
            // and unit pair has its own record.
            val selectedUnit = User.selectedUnit
            val prefs = AccountTypePreferences.getPreferences(activity)
            val prefKey = "${User.user?.id};${selectedUnit?.id};stashedFeatureKeyPad"
            val shouldBeShownKeypad = selectedUnit?.keypadEnabled ?: false
            // The first call for a key only records the unit's keypad flag and returns false; the
            // screen can open only on a later call.
            if (!prefs.contains(prefKey)) {
                // Save feature in prefs
                prefs.edit().putBoolean(prefKey, shouldBeShownKeypad).apply()
            } else {
                // A stored false counts as "not yet shown"; writing true below stops any later
                // launch for this key.
                val alreadyShownKeypad: Boolean = prefs.getBoolean(prefKey, false)
                val hasPin = !selectedUnit?.uniquePin.isNullOrEmpty() && !selectedUnit?.pin.isNullOrEmpty()
                if (shouldBeShownKeypad && !alreadyShownKeypad && hasPin) {
                    // Start activity & save prefs
                    prefs.edit().putBoolean(prefKey, true).apply()
                    activity.startActivity(Intent(activity, KeyPadOnBoardingActivity::class.java))
                    ElnoRelApplication.analytics.logEvent("keypad_onboarding_show", null)
                    return true
                }
            }
            return false
        }
    }

    private val job = SupervisorJob()

    /**
     * Coroutines launched here share one SupervisorJob, which is cancelled when the activity is
     * destroyed.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private fun initViewPager() {
        pagerAdapter = OnboardingPagerAdapter(supportFragmentManager)
        // Keeps every page attached off screen, so entered PIN values survive paging back and
        // forth.
        viewPager?.offscreenPageLimit = pagerAdapter?.count ?: 0
        viewPager?.adapter = pagerAdapter

        swipeThreshold = NetworkUtils.dpToPx(this, 110)
        NetworkUtils.dpToPx(this, 300)

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Rebinds the bottom bar on each scroll frame, not just on settle, so the button
            // always acts on the page the pager currently reports.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentPage = position
                when (position) {
                    0 -> {
                        setupBottomBar(R.string.keypad_onboarding_activity_button_setup_pin, R.string.keypad_onboarding_activity_title_building_update) {
                            ElnoRelApplication.analytics.logEvent("keypad_onboarding_start_onboarding", null)
                            nextStep()
                        }
                    }
                    1 -> {
                        setupBottomBar(R.string.keypad_onboarding_activity_button_set_pin, R.string.keypad_onboarding_activity_title_keypad_setup) {
                            // Runs the save off the main thread; because the scope uses the
                            // activity's SupervisorJob, destroying the activity cancels it before
                            // the Main block runs.
                            launch(Dispatchers.IO) {
                                val saved = viewModel.savePinSixDigit()
                                withContext(Dispatchers.Main) {
                                    if (saved) {
                                        ElnoRelApplication.analytics.logEvent("keypad_onboarding_save_pin", null)
                                        nextStep()
                                    } else {
                                        Toast.makeText(this@KeyPadOnBoardingActivity, R.string.sign_in_fragment_something_went_wrong, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }
                    }
                    2 -> {
                        setupBottomBar(R.string.keypad_onboarding_activity_button_save, R.string.keypad_onboarding_activity_title_keypad_setup) {
                            viewModel.logPinTypeEvent()
                            // Only pin type 1 needs the combined PIN checked remotely; any other
                            // type advances at once.
                            if (viewModel.pinType != 1) {
                                nextStep()
                            } else {
                                launch(Dispatchers.IO) {
                                    val checked = viewModel.checkCombinedPin()
                                    withContext(Dispatchers.Main) {
                                        if (checked) {
                                            nextStep()
                                        } else {
                                            Toast.makeText(this@KeyPadOnBoardingActivity, R.string.sign_in_fragment_something_went_wrong, Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    3 -> setupBottomBar(R.string.keypad_onboarding_activity_done, R.string.keypad_onboarding_activity_title_keypad_setup) {
                        ElnoRelApplication.analytics.logEvent("keypad_onboarding_done_button", null)
                        finish()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                this@KeyPadOnBoardingActivity.onPageSelected(position)
            }
        })
    }

    private fun onPageSelected(position: Int) {
        updateDots(position)
        // Replaced on every page change so the listener's position is the newly selected page;
        // returning true consumes all touches, disabling the pager's own swiping.
        viewPager?.setOnTouchListener(object : View.OnTouchListener {
            private var dragDistance: Float = 0f

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x
                        dragDistance = 0f
                    }
                    // just for handling or appying code to the first or last page
                    MotionEvent.ACTION_MOVE -> dragDistance = downX - event.x
                    MotionEvent.ACTION_UP -> {
                        when {
                            // Finger moved right: go back one page, or on the first page, run the
                            // same back handling as the toolbar.
                            dragDistance < 0 -> {
                                val currentItem = viewPager?.currentItem
                                if (currentItem == 0) {
                                    handleBack()
                                } else {
                                    viewPager?.setCurrentItem((viewPager?.currentItem ?: 1) - 1)
                                }
                            }
                            // A left swipe advances only from the first page; later pages move
                            // forward through the button only.
                            dragDistance > 0 -> {
                                if (nextEnabled && (viewPager?.currentItem ?: 0) == 0) {
                                    viewPager?.setCurrentItem((viewPager?.currentItem ?: 1) + 1)
                                }
                            }
                        }
                        // A left swipe longer than the threshold on the last page closes the
                        // screen, in addition to any page change made above.
                        if (swipeThreshold < downX - event.x) {
                            if (position == (pagerAdapter?.count ?: 0) - 1) finish()
                        }
                    }
                }
                return true
            }
        })
    }

    private fun setupBottomBar(@StringRes buttonText: Int, @StringRes titleRes: Int, onClick: () -> Unit) {
        // Each call replaces the previous click listener, so only the current page's action fires.
        nextButton?.setText(buttonText)
        nextButton?.setOnClickListener {
            onClick()
        }
        toolbar?.setTitle(titleRes)
    }

    @Suppress("DEPRECATION")
    private fun updateDots(position: Int) {
        val dotsCount = pagerAdapter?.count ?: 0
        val dots = arrayOfNulls<TextView>(dotsCount)

        dotsLayout?.removeAllViews()
        // Rebuilds all dots on each selection rather than recolouring existing ones; each is an
        // HTML bullet entity shown as text.
        for (i in 0 until dotsCount) {
            dots[i] = TextView(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dots[i]?.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            } else {
                dots[i]?.text = Html.fromHtml("&#8226;")
            }
            dots[i]?.textSize = 35f
            dots[i]?.setTextColor(ContextCompat.getColor(this, R.color.new_feature_dot_dark_screen))
            dotsLayout?.addView(dots[i])
        }

        if (dotsCount != 0) {
            // The guard avoids indexing an empty array when the adapter is missing.
            dots[position]?.setTextColor(ContextCompat.getColor(this, R.color.old_blue))
        }
    }

    private fun handleBack() {
        // First back press on an early page only swaps the pager for the loading overlay; a second
        // press finds the overlay visible and finishes. Page 3 finishes straight away.
        if (loadingLayout != null && loadingLayout.visibility == View.GONE && viewPager?.currentItem ?: 0 < 3) {
            showProgress(true)
        } else {
            finish()
        }
    }

    fun nextStep() {
        AppLogger.log("test", "${viewModel} > ${viewModel.pinType}")
        val currentItem = viewPager?.currentItem ?: 0
        val pageCount = (pagerAdapter?.count ?: 0)
        // On the last page there is no next page, so the flow ends instead.
        if (currentItem < pageCount - 1) {
            viewPager?.setCurrentItem(currentItem + 1, true)
        } else {
            finish()
        }
    }

    override fun setNextEnabled(enable: Boolean) {
        nextEnabled = enable
        nextButton?.isEnabled = nextEnabled
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            // Hides the keyboard before the input pages vanish behind the overlay.
            nextButton?.let { KeyboardUtils.hideKeyboard(it) }
            loadingLayout?.visibility = View.VISIBLE
            nextButton?.visibility = View.GONE
            dotsLayout?.visibility = View.GONE
            viewPager?.visibility = View.GONE
        } else {
            loadingLayout?.visibility = View.GONE
            nextButton?.visibility = View.VISIBLE
            dotsLayout?.visibility = View.VISIBLE
            viewPager?.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // Back steps one page left; only on the first page does it fall through to handleBack.
        if (viewPager?.currentItem == 0) {
            handleBack()
        } else {
            viewPager?.setCurrentItem((viewPager?.currentItem ?: 1) - 1)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The component is built and injected before super.onCreate, so anything it populates is
        // set before the base class runs.
        val holder = (application as ElnoRelApplication).componentHolder()
        registrationComponent = RegistrationComponentBuilder.builder()
                .build(holder.coreComponent(), holder.networkComponent(), holder.dataComponent(), holder.sessionComponent())
        registrationComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.keypad_onboarding_activity)
        // Starts with the pager visible and the overlay hidden, which handleBack relies on for its
        // first-press check.
        showProgress(false)
        toolbar?.setNavigationOnClickListener { handleBack() }
        initViewPager()
        updateDots(0)
        // ViewPager does not report selection of its initial page, so the first page's touch
        // listener is installed by hand.
        onPageSelected(0)
    }

    override fun onResume() {
        super.onResume()
        trackScreen("key_pad_onboarding")
    }

    override fun onPause() {
        super.onPause()
        // Turns off the transition animation when leaving this screen.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Cancels any pending PIN save or check so it can't touch views after destruction.
        job.cancel()
        super.onDestroy()
    }
}
