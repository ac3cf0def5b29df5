package com.elnorel.elnorel.feature.onboarding.delivery_pass

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.databinding.ActivityOnboardingBinding
import app.auth.config.SharedPreferencesUtil2
import app.support.DimensionUtils
import app.support.Logger2
import app.support.TenantHolder
import analytics.events.StringUtils
import analytics.events.applyEdgeToEdgeWithSpacer
import analytics.events.enableEdgeToEdge
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.legacy.preferences.AppAccountPreferences
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import com.elnorel.elnorel.model.domain.analytics.ScreenId

/**
 * Walks through a fixed set of pages, drops the first page once the user has moved past it, and
 * closes when the user swipes left far enough on the last page.
 */
class DeliveryPassOnboardingActivity :
  BaseActivity(ScreenId.DELIVERY_PASS_ONBOARDING),
  View.OnTouchListener {

  private var binding: ActivityOnboardingBinding? = null
  private var adapter: OnboardingPagerAdapter? = null

  // track the start x-position of the touch
  private var touchStartX = 0f

  // shouldn't change pageCount unless the adapter has been updated to match.
  private var pageCount = 4
  /**
   * Lets the first-page removal run only once, because pageCount falls below this value
   * afterwards.
   */
  private val initialPageCount = 4
  /**
   * Placeholder values; onCreate replaces both with pixel values for 110dp and 300dp.
   */
  private var dismissThreshold = 500
  private var fadeDistance = 500

  private fun onPageSelected(position: Int) {
    updateDotIndicators(position)

    // The last index is pageCount - 1, so it becomes 2 once the first page is removed.
    if (position == pageCount - 1) {
      // Processes setOnTouchListener only when user is in the last page
      requireBinding().viewPager.setOnTouchListener(this)
    } else {
      // Disables setOnTouchListener when you are not in the last page
      requireBinding().viewPager.setOnTouchListener(null)
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
    when (motionEvent?.action) {
      MotionEvent.ACTION_DOWN -> {
        // obtain x-position when touch event happens
        touchStartX = motionEvent.x
      }
      MotionEvent.ACTION_MOVE -> {
        // Positive when the finger has moved left of where it went down.
        val distanceX = touchStartX - motionEvent.x
        // does not allow swiping right when swiping on last page
        if (distanceX > 0) {
          // fade over fadeDistance, floor of 0.1
          var alpha = 1f - (distanceX / fadeDistance)
          if (alpha < 0.1f) {
            alpha = 0.1f
          }
          requireBinding().contentLayout.alpha = alpha

          // Consuming the move keeps the pager from scrolling while the content fades.
          return true
        } else {
          requireBinding().contentLayout.alpha = 1f
        }
      }
      MotionEvent.ACTION_UP -> {
        // if user swiped past threshold
        if (dismissThreshold < (touchStartX - motionEvent.x)) {
          finish()
        } else {
          // snap alpha back to 1
          requireBinding().contentLayout.alpha = 1f
        }
      }
    }

    return false
  }

  private fun updateDotIndicators(currentPage: Int) {
    requireBinding().dotsLayout.removeAllViews()

    // currentPage must be below pageCount, or the highlight lookup goes out of bounds.
    val dotsTextViews = arrayOfNulls<TextView>(pageCount)
    for (i in 0 until pageCount) {
      val dot = TextView(this)
      dot.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
      dot.textSize = 35f
      dot.setTextColor(ContextCompat.getColor(this, R.color.new_feature_dot_dark_screen))

      dotsTextViews[i] = dot
      requireBinding().dotsLayout.addView(dot)
    }

    if (pageCount != 0) {
      dotsTextViews[currentPage]?.setTextColor(
        ContextCompat.getColor(
          this,
          R.color.old_blue
        )
      )
    }
  }

  override fun configureWindow() {
    enableEdgeToEdge()
  }

  private fun requireBinding(): ActivityOnboardingBinding {
    return binding!!
  }

  @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ActivityOnboardingBinding.inflate(layoutInflater)
    setContentView(requireBinding().root)
    setSupportActionBar(requireBinding().toolbar)
    supportActionBar?.apply {
      setTitle(R.string.fragment_delivery_pass_onboarding_header_1)
      setDisplayHomeAsUpEnabled(true)
      setHomeAsUpIndicator(R.drawable.icon_close)
    }
    applyEdgeToEdgeWithSpacer(requireBinding().root, requireBinding().statusBarPadding)

    // Draws the dots before the pager exists, so the first page starts highlighted.
    updateDotIndicators(0)

    // The adapter holds this same list, so removeAt(0) below changes what the adapter shows.
    val onboardingResourceList =
      ArrayList<OnboardingPagerAdapter.OnboardingViewResource>(pageCount).apply {
        add(
          OnboardingPagerAdapter.OnboardingViewResource(
            imageRes = R.drawable.delivery_pass_onboarding_1,
            titleRes = R.string.fragment_delivery_pass_onboarding_title_1,
            subtitleRes = R.string.fragment_delivery_pass_onboarding_description_1
          )
        )
        add(
          OnboardingPagerAdapter.OnboardingViewResource(
            imageRes = R.drawable.delivery_pass_onboarding_2,
            titleRes = R.string.fragment_delivery_pass_onboarding_title_2,
            subtitleRes = R.string.fragment_delivery_pass_onboarding_description_2
          )
        )
        add(
          OnboardingPagerAdapter.OnboardingViewResource(
            imageRes = R.drawable.delivery_pass_onboarding_3,
            titleRes = R.string.fragment_delivery_pass_onboarding_title_3,
            subtitleRes = R.string.fragment_delivery_pass_onboarding_description_3
          )
        )
        add(
          OnboardingPagerAdapter.OnboardingViewResource(
            imageRes = R.drawable.delivery_pass_onboarding_4,
            titleRes = R.string.fragment_delivery_pass_onboarding_title_4,
            subtitleRes = R.string.fragment_delivery_pass_onboarding_description_4
          )
        )
      }

    adapter = OnboardingPagerAdapter(onboardingResourceList)

    // To prevent the view pager from destroying the neighbors of the current page
    requireBinding().viewPager.offscreenPageLimit = pageCount
    requireBinding().viewPager.adapter = adapter

    // set the "close the onboarding" swipe threshold
    dismissThreshold = DimensionUtils.dpToPx(this, 110)
    // set distance to fade after
    fadeDistance = DimensionUtils.dpToPx(this, 300)

    requireBinding().viewPager.addOnPageChangeListener(
      object : ViewPager.OnPageChangeListener {
        private var lastSelectedPage: Int = 0

        // This runs once, when the pager settles on the second page: the first page is removed and
        // pageCount drops from 4 to 3.
        override fun onPageScrollStateChanged(state: Int) {
          // When we are on the second screen and swipe to the right, it will
          // remove the first screen. After that, we will have a pageCount of 3
          if (pageCount == initialPageCount && state == ViewPager.SCROLL_STATE_IDLE &&
            lastSelectedPage == 1
          ) {
            // Deletes the first screen
            pageCount--
            onboardingResourceList.removeAt(0)

            // Cached views are cleared before the refresh, because every page is rebuilt and the
            // line sync counts views by position.
            adapter?.clearCachedViews()
            adapter?.notifyDataSetChanged()
            // The old index 1 is now index 0; switching without animation hides the shift.
            requireBinding().viewPager.setCurrentItem(0, false)

            // Make the dots visible
            requireBinding().dotsLayout.visibility = View.VISIBLE
          }
        }

        override fun onPageScrolled(
          position: Int,
          positionOffset: Float,
          positionOffsetPixels: Int
        ) {
          // No button text or title is set at position 0.
          if (position == 0) {
            // The first screen is deleted once the user has moved past it
            // (logic is located on onPageScrollStateChanged()).
          } else if (position < pageCount - 1) {
            // Sets text of the button according the current visible screen
            requireBinding().nextButton.setText(R.string.fragment_delivery_pass_onboarding_next)
            supportActionBar?.setTitle(R.string.fragment_delivery_pass_onboarding_header_2)
          } else {
            // Sets text of the button according the current visible screen
            requireBinding().nextButton.setText(R.string.fragment_delivery_pass_onboarding_done)
            supportActionBar?.setTitle(R.string.fragment_delivery_pass_onboarding_header_2)
          }
        }

        override fun onPageSelected(position: Int) {
          this@DeliveryPassOnboardingActivity.onPageSelected(position)
          // Updated after the shared handler, so the scroll-state check reads the page the pager
          // settled on.
          lastSelectedPage = position
        }
      }
    )

    requireBinding().nextButton.setOnClickListener {
      onNextClicked(it)
    }

    requireBinding().nextButton.setText(R.string.fragment_delivery_pass_onboarding_show_me)

    Logger2.info("DeliveryPassOnboardingActivity", "onCreate")
  }

  override fun onDestroy() {
    super.onDestroy()
    binding = null
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return if (item.itemId == android.R.id.home) {
      finish()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  // Disables the transition animation
  override fun onPause() {
    super.onPause()
    overridePendingTransition(0, 0)
  }

  private fun onNextClicked(view: View) {
    val pager = requireBinding().viewPager
    val currentPage = pager.currentItem
    // Next moves forward one page; on the last page it closes the screen.
    if (currentPage < pageCount - 1) {
      pager.setCurrentItem(currentPage + 1, true)
    } else {
      finish()
    }
  }

  companion object {
    /**
     * When a user has logged into a unit with an eligible building and has not seen the Delivery Pass
     * onboarding yet, the onboarding modal is launched.
     *
     * Will start the [DeliveryPassOnboardingActivity] if appropriate, returns whether it was launched.
     */
    fun launchOnboardingIfNeeded(activity: Activity): Boolean {
      val tenant = TenantHolder.getCurrentTenant()
      val currentBuildingId = StringUtils.digitsOnly(tenant?.building?.id)
      // With no tenant or building, the feature counts as off.
      val currentUnitHasFeature = tenant?.building?.hasCapability(BmxBuildingCapability.DeliveryPassEnabled) ?: false
      val preferences = SharedPreferencesUtil2.getDefaultPreferences(activity.applicationContext)
      // Example: user 123 in building 45 gives the key "123;45stashedFeatureElevatorDeliveryPass".
      val keyBase = StringUtils.digitsOnly(preferences.getString("current_user_id", "")) + ";" + StringUtils.digitsOnly(
        currentBuildingId
      )

      val accountPreferences = AppAccountPreferences.getPreferences(activity)
      val keySuffix = keyBase + "stashedFeatureElevatorDeliveryPass"

      // we do that check to see if the onboarding has been seen yet
      val hasPrefs = accountPreferences.contains(keySuffix)
      // On the first check for a key, this only records whether the feature is on and never
      // launches. A unit that already has the feature counts as seen. The onboarding shows only if
      // the building gains the feature later.
      if (hasPrefs) {
        val hasSeenOnboarding = accountPreferences.getBoolean(keySuffix, false)

        if (currentUnitHasFeature && !hasSeenOnboarding) {
          // Prevents activity from launching again
          accountPreferences.edit().putBoolean(keySuffix, true).apply()

          activity.startActivity(
            Intent(
              activity,
              DeliveryPassOnboardingActivity::class.java
            )
          )
          return true
        }
      } else {
        accountPreferences.edit().putBoolean(keySuffix, currentUnitHasFeature).apply()
      }
      return false
    }
  }
}
