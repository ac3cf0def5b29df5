/*
 * Runs a paged keypad PIN onboarding screen with a bottom action button, a row of page dots and a
 * cancel panel that covers the pager, and decides from a companion check whether to launch it for
 * the current user and unit. The pager listener rebinds the button and toolbar title for the page
 * under scroll, and each button action advances through goToNextPage, sometimes only after
 * viewModel work on the IO dispatcher. Each page selection redraws the dots and installs a touch
 * listener that does its own swipe navigation. The toolbar, the back button and a backward swipe
 * on the first page all lead to handleBackNavigation. The binding is valid only between onCreate
 * and onDestroy, and coroutines launched here run under job, which onDestroy cancels.
 */
package com.elnorel.elnorel.feature.onboarding.keypad

import android.app.Activity
import android.content.Intent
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
import app.auth.config.SharedPreferencesUtil2
import app.databinding.KeypadOnboardingBinding
import app.support.DimensionUtils
import app.support.Logger2
import app.support.TenantHolder
import com.elnorel.elnorel.utils.DeviceUtils.hideKeyboard
import analytics.events.digitsOnly
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.preferences.AppAccountPreferences
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import keypad.KeypadPagerAdapter
import keypad.OnboardingCancelHost
import keypad.OnboardingProgressHost
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.GlobalContext

/**
 * The activity is its own CoroutineScope, so launch calls inside the button actions run on the
 * main dispatcher under job unless given another dispatcher.
 */
class KeyPadOnBoardingActivity :
    BaseActivity(ScreenId.KEY_PAD_ONBOARDING),
    OnboardingProgressHost,
    OnboardingCancelHost,
    CoroutineScope {
    /**
     * Set in onCreate and cleared in onDestroy; code reads it through mBinding, which throws while
     * it is null.
     */
    private var binding: KeypadOnboardingBinding? = null
    private val analyticsRepository: AnalyticsRepository by inject()
    private var pagerAdapter: KeypadPagerAdapter? = null
    private val viewModel: ViewModel by viewModel()

    /**
     * Overwritten on every onPageScrolled call with the leftmost visible page; nothing in this
     * class reads it.
     */
    var currentPage = 0

    private var touchStartX = 0f
    /**
     * Set only through setNextEnabled; besides enabling the button, it gates the forward swipe on
     * the first page.
     */
    private var nextEnabled = true

    /**
     * Both defaults are replaced in initViewPager with pixel values for 110dp and 300dp.
     */
    private var swipeThreshold = 500
    private var swipeDistance = 500

    companion object {
        /**
         * The tenant and the stored user id are read again on every access, so later changes to
         * either are seen here.
         */
        private val tenant
            get() = TenantHolder.getCurrentTenant()
        /**
         * Unlike tenant, the preferences object is fetched once, when the companion is first used.
         */
        private val preferences = SharedPreferencesUtil2.getDefaultPreferences(ElnoRelApplication.getInstance().applicationContext)
        private val currentUserId
            get() = preferences.getString("current_user_id", "")
        /**
         * Reads the stored id on each access and yields an empty string when none is stored.
         */
        val CURRENT_USER_ID: String?
            get() = currentUserId

        /**
         * Returns true only when it has just launched the onboarding. The first call for a key
         * only records whether the keypad is enabled and returns false. If that first value was
         * true, later calls never launch; if it was false, a later call where the building has
         * KeyPadEnabled and the tenant's pinCode is non-empty launches once and stores true.
         */
        fun showIfNeeded(activity: Activity): Boolean {
            val unit = tenant?.unit
            val preferences = AppAccountPreferences.getPreferences(activity)
            // One key per user and unit: the digits of the user id, the unit id and a fixed
            // suffix, joined by semicolons; a missing unit puts the text null in the middle part.
            val key =
                CURRENT_USER_ID.digitsOnly() + ";" +
                    unit?.id + ";" +
                    "stashedFeatureKeyPad"
            val keyPadEnabled = tenant?.building?.hasCapability(BmxBuildingCapability.KeyPadEnabled) ?: false
            if (preferences.contains(key)) {
                val isOnboardingStarted = preferences.getBoolean(key, false)
                val pinSequenceOfNumbers = tenant?.pinCode
                // The value is true when pinCode is null or empty, so the launch below needs a
                // non-empty pinCode.
                val userHasPinCode = pinSequenceOfNumbers.isNullOrEmpty()
                if (keyPadEnabled && !isOnboardingStarted && !userHasPinCode) {
                    // Storing true before starting the activity makes every later call for this
                    // key return false.
                    preferences.edit().putBoolean(key, true).apply()
                    activity.startActivity(Intent(activity, KeyPadOnBoardingActivity::class.java))
                    GlobalContext.get()
                        .get<AnalyticsRepository>()
                        .logEvent(EventId.KEYPAD_ONBOARDING_SHOW)
                    return true
                }
            } else {
                preferences.edit().putBoolean(key, keyPadEnabled).apply()
            }
            return false
        }
    }

    private val mBinding: KeypadOnboardingBinding
        get() = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is inflated before super.onCreate, so mBinding is already usable when the
        // base class's onCreate runs.
        binding = KeypadOnboardingBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        // After recreation the fragment manager restores the cancel fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.cancelFragmentHolder, CancelFragment()).commit()

        showCancelFragment(false)
        mBinding.toolbar.setNavigationOnClickListener { handleBackNavigation() }
        initViewPager()
        buildDots(0)
        // Called directly because the pager listener is only told about later selections, and the
        // first page still needs its dots and touch listener.
        onPageSelected(0)
    }

    private fun handleBackNavigation() {
        // Shows the cancel panel on the first three pages; on the last page, or once the panel is
        // already showing, it finishes instead.
        if (mBinding.cancelFragmentHolder.visibility == View.GONE && mBinding.viewPager.currentItem < 3) {
            showCancelFragment(true)
        } else {
            finish()
        }
    }

    /**
     * Rebuilds the whole row each time, one bullet per adapter page, and recolors only the given
     * page. page must be below the adapter count whenever that count is non-zero.
     */
    private fun buildDots(page: Int) {
        val count = pagerAdapter?.count ?: 0
        val dots = arrayOfNulls<TextView>(count)

        // Clearing first keeps repeated calls from piling up extra dots.
        mBinding.layoutDots.removeAllViews()

        for (i in dots.indices) {
            dots[i] = TextView(this)
            dots[i]?.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            dots[i]?.textSize = 35f
            dots[i]?.setTextColor(ContextCompat.getColor(this, R.color.new_feature_dot_dark_screen))

            mBinding.layoutDots.addView(dots[i])
        }

        if (dots.size > 0) {
            dots[page]?.setTextColor(ContextCompat.getColor(this, R.color.old_blue))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home item finishes at once, unlike the toolbar navigation icon, which goes through
        // handleBackNavigation.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Turns off the window animation when the activity is paused, such as on finish.
        overridePendingTransition(0, 0)
    }

    /**
     * Each call replaces the button's previous text, listener and the toolbar title, so only the
     * last bound page's action runs on click.
     */
    private fun setupBottomButton(
        @StringRes buttonTextRes: Int,
        @StringRes titleRes: Int,
        clickMethod: () -> Unit
    ) {
        mBinding.btNext.setText(buttonTextRes)
        mBinding.btNext.setOnClickListener { clickMethod() }
        mBinding.toolbar.setTitle(titleRes)
    }

    private fun initViewPager() {
        val fragmentManager = supportFragmentManager
        pagerAdapter = KeypadPagerAdapter(fragmentManager)
        // Keeping every page alive means their fragments keep their state while the user pages
        // back and forth.
        mBinding.viewPager.offscreenPageLimit = pagerAdapter?.count ?: 0
        mBinding.viewPager.adapter = pagerAdapter

        swipeThreshold = DimensionUtils.dpToPixels(this, 110)
        swipeDistance = DimensionUtils.dpToPixels(this, 300)

        mBinding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private var selectedPage = 0

            // Runs many times during a scroll, rebinding the button each time. position is the
            // leftmost visible page, so while dragging from page 1 toward page 2 the button keeps
            // page 1's action until position becomes 2.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentPage = position
                when (position) {
                    0 -> {
                        setupBottomButton(
                            R.string.keypad_onboarding_activity_button_setup_pin,
                            R.string.keypad_onboarding_activity_title_building_update
                        ) {
                            analyticsRepository.logEvent(EventId.KEYPAD_ONBOARDING_START_ONBOARDING)
                            goToNextPage()
                        }
                    }
                    1 -> {
                        setupBottomButton(
                            R.string.keypad_onboarding_activity_button_set_pin,
                            R.string.keypad_onboarding_activity_title_keypad_setup
                        ) {
                            // savePin runs off the main thread, and the result is handled back on
                            // Main because it touches views and shows a toast; a failure keeps the
                            // user on this page.
                            launch(Dispatchers.IO) {
                                val savedPin = viewModel.savePin()
                                withContext(Dispatchers.Main) {
                                    if (savedPin) {
                                        analyticsRepository.logEvent(EventId.KEYPAD_ONBOARDING_SAVE_PIN)
                                        goToNextPage()
                                    } else {
                                        Toast.makeText(
                                            this@KeyPadOnBoardingActivity,
                                            R.string.sign_in_fragment_something_went_wrong,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        }
                    }
                    2 -> setupBottomButton(
                        R.string.keypad_onboarding_activity_button_save,
                        R.string.keypad_onboarding_activity_title_keypad_setup
                    ) {
                        viewModel.trackPinType()
                        // Only pinType 1 needs getCombinedPin to succeed before moving on; any
                        // other value advances at once.
                        if (viewModel.pinType == 1) {
                            launch (Dispatchers.IO) {
                                val success = viewModel.getCombinedPin()
                                withContext(Dispatchers.Main) {
                                    if (success) {
                                        goToNextPage()
                                    } else {
                                        Toast.makeText(
                                            this@KeyPadOnBoardingActivity,
                                            R.string.sign_in_fragment_something_went_wrong,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        } else {
                            goToNextPage()
                        }

                    }
                    // On the last page the button finishes the activity without calling
                    // goToNextPage.
                    3 -> {
                        setupBottomButton(
                            R.string.keypad_onboarding_activity_done,
                            R.string.keypad_onboarding_activity_title_keypad_setup
                        ) {
                            analyticsRepository.logEvent(EventId.KEYPAD_ONBOARDING_DONE_BUTTON)
                            finish()
                        }
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                this@KeyPadOnBoardingActivity.onPageSelected(position)
                selectedPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Installs a new touch listener on each selection, so the listener's page is the page that was
     * selected when it was installed.
     */
    private fun onPageSelected(page: Int) {
        buildDots(page)

        // Returning true from onTouch marks each event as handled, so the pager's own onTouchEvent
        // does not run and paging comes only from the code below.
        mBinding.viewPager.setOnTouchListener(object : View.OnTouchListener {

            private var x = 0f
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchStartX = event.x
                        // x is reset so an up event with no move in between leaves x at zero and
                        // triggers no navigation.
                        x = 0f
                    }
                    // x is positive when the finger moved left (forward) and negative when it
                    // moved right (back). It is reset to zero when a new touch starts.
                    MotionEvent.ACTION_MOVE -> x = touchStartX - event.x
                    // Any nonzero movement counts. A backward swipe moves one page back, or leads
                    // to handleBackNavigation on the first page, and a forward swipe advances only
                    // from the first page while nextEnabled is true. Separately, with a threshold
                    // of 110dp at density 2, or 220 px, a 250 px leftward swipe on the last page
                    // finishes the activity.
                    MotionEvent.ACTION_UP -> {
                        // Navigate
                        if (x < 0) {
                            if (mBinding.viewPager.currentItem == 0) {
                                handleBackNavigation()
                            } else {
                                mBinding.viewPager.currentItem = mBinding.viewPager.currentItem - 1
                            }
                        } else if (x > 0) {
                            if (nextEnabled && mBinding.viewPager.currentItem == 0) {
                                mBinding.viewPager.currentItem = mBinding.viewPager.currentItem + 1
                            }
                        }

                        // Perform actions only when we swipe far enough
                        if (swipeThreshold < touchStartX - event.x) {
                            val pageIndex =
                                pagerAdapter?.count ?: 0
                            if (page == pageIndex - 1) {
                                finish()
                            }
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * Advances one page with smooth scrolling, or finishes on the last page; with an adapter count
     * of zero the check fails and the activity finishes.
     */
    fun goToNextPage() {
        Logger2.debug(
            "test",
            "$viewModel > ${viewModel.pinType}"
        )
        val pageIndex = mBinding.viewPager.currentItem
        val pagesNumber = pagerAdapter?.count ?: 0
        if (pageIndex < pagesNumber - 1) {
            mBinding.viewPager.setCurrentItem(pageIndex + 1, true)
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling job stops pending savePin and getCombinedPin work before binding is cleared,
        // so the main-thread parts that use mBinding never run afterwards.
        job.cancel()
        binding = null
    }

    override fun onBackPressed() {
        // Away from the first page, back only steps to the previous page; handleBackNavigation is
        // used only on the first page.
        if (mBinding.viewPager.currentItem == 0) {
            handleBackNavigation()
        } else {
            mBinding.viewPager.currentItem = mBinding.viewPager.currentItem - 1
        }
    }

    /**
     * Toggle the visibility of cancel part of onboarding
     */
    override fun showCancelFragment(needToShowCancelFragment: Boolean) {
        if (needToShowCancelFragment) {
            // The keyboard is hidden before the pager and button disappear.
            hideKeyboard(mBinding.btNext)
            mBinding.cancelFragmentHolder.visibility = View.VISIBLE
            mBinding.btNext.visibility = View.GONE
            mBinding.layoutDots.visibility = View.GONE
            mBinding.viewPager.visibility = View.GONE
        } else {
            mBinding.cancelFragmentHolder.visibility = View.GONE
            mBinding.btNext.visibility = View.VISIBLE
            mBinding.layoutDots.visibility = View.VISIBLE
            mBinding.viewPager.visibility = View.VISIBLE
        }
    }

    override fun setNextEnabled(isEnabled: Boolean) {
        nextEnabled = isEnabled
        // The flag is also read by the swipe handler, so disabling it blocks both the button and
        // the forward swipe on the first page.
        mBinding.btNext.isEnabled = nextEnabled
    }

    /**
     * A SupervisorJob lets one failed launch fail without cancelling the others, while cancel in
     * onDestroy still stops them all.
     */
    private val job = SupervisorJob()

    /**
     * Each launch without its own dispatcher starts on Main, and the IO launches above return to
     * Main through withContext.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main.plus(job)
}
