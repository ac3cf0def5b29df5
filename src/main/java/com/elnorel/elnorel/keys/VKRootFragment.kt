/*
 * Hosts two VkFragment pages, one for active keys and one limited to expired keys through
 * setExpiredOnly(true), inside a ViewPager linked to a TabLayout. currentFragment tracks the page
 * picked through the tabs, and the public methods forward to it, so callers act on whichever list
 * is selected. The floating button starts GenerateKeyActivity for a result, and a RESULT_OK reply
 * makes the current page reload its keys. setupTabs runs in onCreateView and initialises the
 * lateinit page fields, so it must run before any public method is called.
 */
package com.elnorel.elnorel.keys

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.auth.activity.ui.AuthPagerAdapter
import com.elnorel.elnorel.keys.generatekey.GenerateKeyActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

class VKRootFragment : Fragment() {
    private lateinit var vkView: View
    private val generateKeyRequestCode: Int = 101
    private val logTag: String = "VkRootFragment"

    /**
     * Starts as the active-keys page and is reassigned in onTabSelected; being lateinit, any use
     * before onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var currentFragment: VkFragment

    private lateinit var activeKeyVkFragment: VkFragment
    private lateinit var expiredKeyVkFragment: VkFragment

    private fun setupTabs() {
        val tabLayout = (vkView.findViewById<TabLayout>(R.id.tab_layout))
        val viewPager = (vkView.findViewById<ViewPager>(R.id.view_pager))

        tabLayout.newTab().setText(getString(R.string.vk_root_fragment_active_keys)).let {
            tabLayout.addTab(it)
        }

        tabLayout.newTab().setText(getString(R.string.vk_root_fragment_expired_keys)).let {
            tabLayout.addTab(it)
        }

        // Page order here must match the tab order above: index 0 is active and index 1 is
        // expired, which onTabSelected relies on.
        val fragments: ArrayList<Fragment> = ArrayList()

        activeKeyVkFragment = VkFragment()
        currentFragment = activeKeyVkFragment
        expiredKeyVkFragment = VkFragment()
        expiredKeyVkFragment.setExpiredOnly(true)

        fragments.add(activeKeyVkFragment)
        fragments.add(expiredKeyVkFragment)

        val adapter = AuthPagerAdapter(childFragmentManager, fragments)
        viewPager.adapter = adapter

        // Swiping pages moves the tab indicator, while the tab listener below moves the pager the
        // other way.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position)
                Logger.log("viewpagerpager", "Page selected ${tab.position}")
                // Runs before currentFragment is reassigned, so clearActionMode reaches the page
                // being left and updateKeys then reloads the page being entered. For example,
                // going from tab 0 to tab 1 clears action mode on the active page and reloads the
                // expired one.
                updateCurrentKeys()
                currentFragment = when (tab.position) {
                    0 -> {
                        activeKeyVkFragment
                    }
                    1 -> {
                        expiredKeyVkFragment
                    }
                    else -> activeKeyVkFragment
                }
                currentFragment.updateKeys()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * These helpers act only on currentFragment, the page of the last selected tab, never on both
     * pages at once.
     */
    fun loadCurrentKeys() {
        currentFragment.deleteAll()
    }

    fun clearCurrentKeys() {
        currentFragment.deleteSelected()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only GenerateKeyActivity's reply is handled here; a cancelled generation leaves the list
        // as it is.
        if (requestCode == generateKeyRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                //key successfully added
                //update the list
                refreshCurrentKeys()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        vkView = inflater.inflate(R.layout.fragment_vk_root, container, false)

        setupTabs()

        (vkView.findViewById<FloatingActionButton>(R.id.fab))

            .setOnClickListener {
                Logger.log("$logTag/onClick:", "create key")

                // Although the intent is built from the application context, calling
                // startActivityForResult on the fragment routes the reply to this fragment's
                // onActivityResult.
                val intent = Intent(ElnoRelApplication.getAppContext(), GenerateKeyActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

                startActivityForResult(intent, generateKeyRequestCode)
            }

        return vkView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showCurrentKeys() {
        currentFragment.finishActionMode()
    }

    fun updateCurrentKeys() {
        currentFragment.clearActionMode()
    }

    /**
     * Also called after a successful key generation, so a new key shows up on the selected page.
     */
    fun refreshCurrentKeys() {
        currentFragment.updateKeys()
    }


}
