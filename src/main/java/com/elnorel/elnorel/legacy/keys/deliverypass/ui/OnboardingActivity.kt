/*
 * Shows a swipeable delivery pass onboarding with a dot indicator, a next/done button and a
 * swipe-left gesture that dismisses the screen from the last page. onCreate builds the four pages
 * and the adapter, then a page-change listener updates the dots, button text and title as the user
 * moves. Once the user settles on the second page, the first page is removed from the shared pages
 * list and pageCount is lowered to match. The companion's showOnboardingIfNeeded stores, per user
 * and building, whether delivery pass was enabled, and launches this screen when that flag goes
 * from off to on.
 */
package com.elnorel.elnorel.legacy.keys.deliverypass.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import ids.ViewIds.CONTAINER_LAYOUT
import ids.ViewIds.DOTS_LAYOUT
import ids.ViewIds.NEXT_BUTTON
import ids.ViewIds.STATUS_BAR_BACKGROUND
import ids.ViewIds.TOOLBAR
import ids.ViewIds.VIEW_PAGER
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.legacy.keys.deliverypass.ui.OnboardingPagerAdapter.OnboardingPage
import com.elnorel.elnorel.legacy.preferences.AccountTypePreferences
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.utils.NetworkUtils

class OnboardingActivity : BaseActivity(), OnTouchListener {
  /**
   * Starts equal to initialPageCount and drops to 3 once the intro page is removed; comparing the
   * two makes that removal happen only once.
   */
  private var pageCount = 4
  private val initialPageCount = 4

  /**
   * These placeholder pixel thresholds are replaced in onCreate with 110dp and 300dp converted to
   * pixels.
   */
  private var dismissDistance = 500
  private var fadeDistance = 500
  /**
   * Recorded on ACTION_DOWN and used as the origin for every later deltaX in onTouch.
   */
  private var touchStartX = 0f

  private var adapter: OnboardingPagerAdapter? = null

  /**
   * onTouch returns true for leftward moves, which would keep the ViewPager from paging, so the
   * listener is removed on every other page.
   */
  private fun onPageSelected(position: Int) {
    updateDots(position)

    // Swipe-to-dismiss is only active on the last page
    if (position == pageCount - 1) {
      findViewById<ViewPager>(VIEW_PAGER).setOnTouchListener(this)
    } else {
      findViewById<ViewPager>(VIEW_PAGER).setOnTouchListener(null)
    }
  }

  /**
   * Rebuilds the indicator from scratch on each call by clearing the layout, adding pageCount new
   * bullets and recolouring the selected one. selectedPosition must be below pageCount; for
   * example, after the intro is removed only positions 0 to 2 are valid.
   */
  private fun updateDots(selectedPosition: Int) {
    val size = pageCount
    val dots = arrayOfNulls<TextView>(size)

    findViewById<LinearLayout>(DOTS_LAYOUT).removeAllViews()
    for (i in 0 until size) {
      dots[i] = TextView(this)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        dots[i]?.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
      } else {
        dots[i]?.text = Html.fromHtml("&#8226;")
      }
      dots[i]?.setTextSize(35F)
      dots[i]?.setTextColor(
        ContextCompat.getColor(
          this,
          R.color.new_feature_dot_dark_screen
        )
      )
      findViewById<LinearLayout>(DOTS_LAYOUT).addView(dots[i])
    }

    // Prevents indexing into an empty array when pageCount is 0.
    if (size != 0) {
      dots[selectedPosition]?.setTextColor(ContextCompat.getColor(this, R.color.old_blue))
    }
  }

  private fun enableSystemBarBackgrounds() {
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
  }

  /**
   * Wired to the button by the click lambda in onCreate. With 3 pages and currentItem 2, the
   * button finishes the activity instead of advancing.
   */
  @Suppress("UNUSED_PARAMETER")
  private fun onNextClicked(view: View) {
    val currentPage = findViewById<ViewPager>(VIEW_PAGER)?.currentItem ?: 0
    if (currentPage < pageCount - 1) {
      findViewById<ViewPager>(VIEW_PAGER)?.setCurrentItem(currentPage + 1, true)
    } else {
      finish()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_onboarding)
    setSupportActionBar(findViewById(TOOLBAR))
    if (supportActionBar != null) {
      supportActionBar?.setTitle(R.string.fragment_delivery_pass_onboarding_header_1)
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
      supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_close)
    }
    // Fullscreen layout lets content draw under the status bar; on older versions the separate
    // status bar background view is hidden instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.decorView.systemUiVisibility =
        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    } else findViewById<View>(STATUS_BAR_BACKGROUND).visibility = View.GONE
    // Draws the dots for page 0 before the adapter is attached.
    updateDots(0)
    enableSystemBarBackgrounds()

    val pages = ArrayList<OnboardingPage>(pageCount)

    pages.add(
      OnboardingPage(
        R.drawable.delivery_pass_onboarding_1,
        R.string.fragment_delivery_pass_onboarding_title_1,
        R.string.fragment_delivery_pass_onboarding_description_1
      )
    )

    pages.add(
      OnboardingPage(
        R.drawable.delivery_pass_onboarding_2,
        R.string.fragment_delivery_pass_onboarding_title_2,
        R.string.fragment_delivery_pass_onboarding_description_2
      )
    )

    pages.add(
      OnboardingPage(
        R.drawable.delivery_pass_onboarding_3,
        R.string.fragment_delivery_pass_onboarding_title_3,
        R.string.fragment_delivery_pass_onboarding_description_3
      )
    )

    pages.add(
      OnboardingPage(
        R.drawable.delivery_pass_onboarding_4,
        R.string.fragment_delivery_pass_onboarding_title_4,
        R.string.fragment_delivery_pass_onboarding_description_4
      )
    )

    adapter = OnboardingPagerAdapter(pages)

    // Setting the limit to pageCount keeps every page attached, so none are recreated while
    // swiping.
    findViewById<ViewPager>(VIEW_PAGER).offscreenPageLimit = pageCount
    findViewById<ViewPager>(VIEW_PAGER).adapter = adapter

    dismissDistance = NetworkUtils.dpToPx(this, 110).toInt()
    fadeDistance = NetworkUtils.dpToPx(this, 300).toInt()

    // The listener's selectedPage mirrors the ViewPager position so the idle-state check can see
    // which page the user settled on.
    findViewById<ViewPager>(VIEW_PAGER).addOnPageChangeListener(object :
      ViewPager.OnPageChangeListener {

      private var selectedPage = 0

      override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
      ) {
        // Nothing changes at position 0, so the button keeps the "show me" text set at the end of
        // onCreate until the user moves past the first page.
        if (position != 0) {
          if (position < pageCount - 1) {
            findViewById<Button>(NEXT_BUTTON).setText(R.string.fragment_delivery_pass_onboarding_next)

            if (supportActionBar != null) {
              supportActionBar?.setTitle(R.string.fragment_delivery_pass_onboarding_header_2)
            }
          } else {
            findViewById<Button>(NEXT_BUTTON).setText(R.string.fragment_delivery_pass_onboarding_done)

            if (supportActionBar != null) {
              supportActionBar?.setTitle(R.string.fragment_delivery_pass_onboarding_header_2)
            }
          }
        }
      }

      override fun onPageSelected(position: Int) {
        this@OnboardingActivity.onPageSelected(position)
        selectedPage = position
      }

      override fun onPageScrollStateChanged(state: Int) {

        // Once the user has left the intro page, drop it so it can't be swiped back to
        if (pageCount == initialPageCount
          && state == ViewPager.SCROLL_STATE_IDLE
          && selectedPage == 1
        ) {
          // pageCount is lowered before the adapter refresh so the dots and the last-page check
          // use the new size. Jumping to item 0 without animation lands on the page that was at
          // index 1, so the user sees no change.
          --pageCount
          pages.removeAt(0)
          adapter?.refresh()
          adapter?.notifyDataSetChanged()
          findViewById<ViewPager>(VIEW_PAGER)?.setCurrentItem(0, false)
          findViewById<LinearLayout>(DOTS_LAYOUT)?.visibility = View.VISIBLE
        }
      }
    })

    findViewById<Button>(NEXT_BUTTON).setOnClickListener { view -> onNextClicked(view) }
    findViewById<Button>(NEXT_BUTTON).setText(R.string.fragment_delivery_pass_onboarding_show_me)

    Logger2.log("DeliveryPassOnboardingActivity", "onCreate")
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId

    // The home button shows the close icon set in onCreate, so it finishes the activity.
    if (id == android.R.id.home) {
      finish()
      return true
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onPause() {
    super.onPause()
    // Passing zero animations removes the transition when the activity leaves the foreground.
    @Suppress("DEPRECATION")
    overridePendingTransition(0, 0)
  }

  override fun onResume() {
    super.onResume()
    trackAppsFlyerPageView("delivery_pass_onboarding")
  }

  /**
   * A leftward drag fades the container: with fadeDistance 600px, a deltaX of 300 gives alpha 0.5,
   * and 600 or more is clamped to 0.1. On ACTION_UP, a drag longer than dismissDistance finishes
   * the activity; otherwise the alpha is restored. Returning false in all other cases leaves the
   * events to the ViewPager.
   */
  override fun onTouch(v: View?, event: MotionEvent?): Boolean {
    if (event == null) return false
    val deltaX: Float
    when (event.action) {
      MotionEvent.ACTION_DOWN -> touchStartX = event.x
      MotionEvent.ACTION_MOVE -> {
        deltaX = touchStartX - event.x
        if (deltaX > 0) {
          val alpha = 1f - deltaX / fadeDistance
          findViewById<ConstraintLayout>(CONTAINER_LAYOUT).alpha = if (alpha < 0.1f) 0.1f else alpha
          return true
        } else {
          findViewById<ConstraintLayout>(CONTAINER_LAYOUT).alpha = 1f
        }
      }

      MotionEvent.ACTION_UP -> {
        deltaX = touchStartX - event.x

        if (dismissDistance < deltaX) {
          finish()
        } else {
          findViewById<ConstraintLayout>(CONTAINER_LAYOUT).alpha = 1f
        }
      }
    }
    return false
  }

  companion object {
    /**
     * The key is scoped to the user id and the building id, and a null id is written into it as
     * the text "null". On the first call the current flag is only stored. Later, if the stored
     * value is false and the building now has delivery pass, the value is set to true and this
     * activity is started. It returns true only when the activity was launched, so it is shown
     * once.
     */
    fun showOnboardingIfNeeded(context: Activity): Boolean {
      val prefs = AccountTypePreferences.get(context)
      val key =
        "${User.user?.id};${User.selectedUnit?.building?.id};" + "stashedFeatureElevatorDeliveryPass"
      val deliveryPass = User.selectedUnit?.building?.deliveryPass ?: false
      if (prefs.contains(key)) {
        val stashedActivated = prefs.getBoolean(key, false)
        if (deliveryPass && !stashedActivated) {
          prefs.edit().putBoolean(key, true).apply()
          context.startActivity(Intent(context, OnboardingActivity::class.java))
          return true
        }
      } else {
        prefs.edit().putBoolean(key, deliveryPass).apply()
      }
      return false
    }
  }
}
