/*
 * Hosts the building tab: a Compose top bar above a ViewPager2 with two pages, the amenities list
 * at position 0 and the reservation list at 1, whose tab titles come from TabLayoutMediator. The
 * pager adapter must be set before the mediator attaches, which is why onViewCreated does them in
 * that order.
 */
package com.elnorel.elnorel.feature.building_tab.amenities_reservations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.databinding.FragmentAmenitiesReservationsContainerBinding
import theme.AppTheme
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_list.ReservationListFragment
import com.elnorel.elnorel.feature.building_tab.amenities_reservations.amenities.AmenitiesListFragment
import com.google.android.material.tabs.TabLayoutMediator
import component.topbar.AppTopBar

class AmenitiesReservationsContainer : BaseFragment(null) {

  companion object {
    @JvmStatic
    fun newInstance(): AmenitiesReservationsContainer {
      return AmenitiesReservationsContainer()
    }
  }

  private var _binding: FragmentAmenitiesReservationsContainerBinding? = null

  /**
   * Throws outside the span from onCreateView to onDestroyView, so selectPage only works while the
   * view exists.
   */
  private val binding get() = _binding!!

  private fun setupTabs() {
    TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position ->
      when(position) {
        // Any position other than 0 gets the reservation title, matching the adapter's else
        // branch.
        0 -> tab.text = context?.getString(R.string.amenities_list_page_title)
        else -> tab.text = context?.getString(R.string.reservation_list_page_title)
      }
    }.attach()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Applied in onCreate so the theme is set on the host context before onCreateView inflates the
    // layout.
    requireContext().setTheme(R.style.AppBaseMaterialTheme)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = FragmentAmenitiesReservationsContainerBinding.inflate(
      layoutInflater,
      container,
      false
    )

    binding.composeView.setContent {
      AppTheme {
        AppTopBar(
          title = getString(R.string.building),
          elevation = 0.dp
        )
      }
    }

    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()

    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding.pager.adapter = PagerAdapter(this)

    setupTabs()
  }

  fun selectPage(page: Int) {
    binding.pager.currentItem = page
  }

  /**
   * With this fragment as owner, pages are managed by its child fragment manager and lifecycle;
   * getItemCount must stay in step with the mediator's two titles.
   */
  private inner class PagerAdapter(owner: Fragment) : FragmentStateAdapter(owner) {
    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment {
      return if (position == 0) {
        AmenitiesListFragment.newInstance()
      } else {
        ReservationListFragment.create()
      }
    }
  }
}
