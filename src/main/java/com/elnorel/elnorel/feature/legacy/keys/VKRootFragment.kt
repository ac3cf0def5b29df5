/*
 * Hosts the visitor-keys screen: a Compose top bar, a ViewPager with two VkFragment tabs for
 * active and expired keys, and a floating button that opens an add-access-code menu. setupTabs
 * builds the pager during onCreateView, and currentFragment tracks the shown tab so the public
 * helpers forward to it. A tenant listener, registered in onViewCreated and removed in
 * onDestroyView, pushes the tenant into VirtualKeysViewModel, requests access points, observes
 * devices and wires the button. Menu entries depend on the tenant's flags and its building's
 * capabilities, and the visitor pass entry starts GenerateKeyActivity with the last devices
 * received.
 */
package com.elnorel.elnorel.feature.legacy.keys

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.viewpager.widget.ViewPager
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.widget.BottomListDialog
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.ui.DeliveryPassUiUtil
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import com.elnorel.elnorel.model.domain.BmxDevice
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import logging3.AppLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pager.KeysPagerAdapter
import app.support.Logger2
import app.support.TenantHolder
import theme.AppTheme
import component.topbar.AppTopBar

class VKRootFragment : BaseFragment(null) {

    private lateinit var vkView: View


    private val viewModel: VirtualKeysViewModel by viewModel()

    private val analyticsRepository: AnalyticsRepository by inject()

    /**
     * Starts from TenantHolder's tenant at construction and is replaced only by non-null tenants
     * from the listener; devices starts empty and is overwritten by each devices emission.
     */
    private var tenant: BmxTenant? = TenantHolder.getCurrentTenant()
    private var devices: ArrayList<BmxDevice>? = arrayListOf()

    /**
     * Assigned in setupTabs; currentFragment must be set before any tab callback or public
     * forwarding method runs, or the lateinit access throws.
     */
    private lateinit var currentFragment: VkFragment
    private lateinit var activeKeyVkFragment: VkFragment
    private lateinit var expiredKeyVkFragment: VkFragment

    private val logTag: String = "VkRootFragment"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        AppLogger.logger().logInfo(logTag, "onCreateView: Inflating layout for VKRootFragment")
        // vkView is read by setupTabs and setupFab, so it must be inflated before either runs.
        vkView = inflater.inflate(R.layout.fragment_vk_root, container, false)

        vkView.findViewById<ComposeView>(R.id.vk_toolbar)!!.setContent {
            renderToolbar()
        }

        setupTabs()
        return vkView
    }

    override fun onDestroyView() {
        TenantHolder.removeListener(tenantObserver)
        super.onDestroyView()
    }

    override fun onDestroy() {
        AppLogger.logger().logInfo(logTag, "onDestroy: Cleaning up VKRootFragment")
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLogger.logger().logInfo(logTag, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // Registering here and removing in onDestroyView keeps onTenantChanged, which touches
        // vkView and viewLifecycleOwner, within the view's lifetime.
        TenantHolder.addListener(tenantObserver)
    }

    private fun setupTabs() {
        val tabLayout = vkView.findViewById<TabLayout>(R.id.tab_layout)!!
        val viewPager = vkView.findViewById<ViewPager>(R.id.view_pager)!!

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.vk_root_fragment_active_keys)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.vk_root_fragment_expired_keys)))

        val fragmentList: ArrayList<VkFragment> = arrayListOf<VkFragment>()
        // Tab fragments that the child fragment manager still holds or has restored are reused,
        // as the pager shows those.
        val restored = childFragmentManager.fragments.filterIsInstance<VkFragment>()
        // A restored fragment whose is_expired is missing or false becomes the active tab; only
        // true selects it as the expired one.
        activeKeyVkFragment = restored.firstOrNull { it.arguments?.getBoolean("is_expired") != true } ?: VkFragment()
        currentFragment = activeKeyVkFragment
        expiredKeyVkFragment = restored.firstOrNull { it.arguments?.getBoolean("is_expired") == true } ?: VkFragment().apply {
            arguments = Bundle().apply { putBoolean("is_expired", true) }
        }
        fragmentList.add(activeKeyVkFragment)
        fragmentList.add(expiredKeyVkFragment)

        val adapter = KeysPagerAdapter(childFragmentManager, fragmentList)

        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Selecting a tab moves the pager, clears action mode on the old fragment, switches
        // currentFragment (position 1 is expired, any other active), reloads its keys and tracks
        // its screen, in that order.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                Logger2.info("viewpagerpager", "Page selected ${tab.position}")
                deactivateCurrentFragment()
                currentFragment = when (tab.position) {
                    1 -> expiredKeyVkFragment
                    else -> activeKeyVkFragment
                }
                currentFragment.loadKeys()
                activateCurrentFragment()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Stored once so the same function instance given to addListener is the one given to
     * removeListener.
     */
    private val tenantObserver: (BmxTenant?) -> Unit = this::onTenantChanged

    /**
     * Requests access points for the current tenant, then observes devices with the view lifecycle
     * so updates stop when the view is destroyed.
     */
    private fun observeDevices() {
        fetchKeys()
        viewModel.devices.observe(viewLifecycleOwner, ::applyDevices)
    }

    private fun applyDevices(devices: List<BmxDevice>) {
        this.devices = devices as ArrayList
    }

    @Composable
    private fun renderToolbar() {
        AppTheme { renderTitle() }
    }

    @Composable
    private fun renderTitle() {
        AppTopBar(
            title = getString(R.string.main_screen_menu_visitors),
            elevation = 0.dp
        )
    }

    /**
     * A null tenant keeps the previous one but still refetches, observes devices and wires the
     * button.
     */
    private fun onTenantChanged(tenant: BmxTenant?) {
        if (tenant != null) {
            this.tenant = tenant
            viewModel.setTenant(tenant)
        }
        observeDevices()
        setupFab()
    }

    private fun setupFab() {
        vkView.findViewById<FloatingActionButton>(R.id.fab)!!.setOnClickListener {
            onAddClicked(it)
        }
    }

    private fun onAddClicked(v: View) {
        showAddAccessCodeMenu(v)
    }

    private fun showAddAccessCodeMenu(v: View) {
        val l: ArrayList<BottomListDialog.ListItem> = ArrayList(2)

        // Each entry needs both the tenant flag and the building capability; a null tenant or
        // building yields false, so the menu may hold zero, one or two entries, delivery pass
        // first.
        val isDeliveryPassFeatureOn = tenant?.let {
            it.deliveryPassEnabled && it.building?.hasCapability(BmxBuildingCapability.DeliveryPassEnabled) == true
        } ?: false

        val isVkFeatureOn = tenant?.let {
            it.virtualKeyEnabled && it.building?.hasCapability(BmxBuildingCapability.VirtualKeysEnabled) == true
        } ?: false

        if (isDeliveryPassFeatureOn) {
            l.add(
                BottomListDialog.ListItem(
                    R.drawable.ic_fragment_access_code_add_dp,
                    R.string.fragment_home_list_delivery_pass,
                    this::onDeliveryPassClicked
                )
            )
        }

        if (isVkFeatureOn) {
            l.add(
                BottomListDialog.ListItem(
                    R.drawable.ic_fragment_access_code_add_vk,
                    R.string.obtaria,
                    this::onVisitorPassClicked
                )
            )
        }

        val dialog = BottomListDialog(
            R.string.vk_root_fragment_menu_add_access_code_title,
            l
        )
        // With no attached activity the dialog is not shown.
        dialog.show(activity?.supportFragmentManager ?: return, dialog.tag)
    }

    private fun onDeliveryPassClicked(v: View) {
        DeliveryPassUiUtil.createDeliveryPass(requireActivity())
        analyticsRepository.logEvent(EventId.DP_CREATE_VISITOR_ACCESS);
    }


    private fun onVisitorPassClicked(v: View) {
        Logger2.info("$logTag/onClick:", "create key")
        // Skipped when devices is null; the analytics event is logged either way.
        devices?.let { GenerateKeyActivity.start(requireActivity(), it) }
        analyticsRepository.logEvent(EventId.VK_CREATE_VISITOR_ACCESS)
    }

    /**
     * Does nothing without a tenant; otherwise requests access points for that single tenant id.
     */
    fun fetchKeys() {
        tenant?.let {
            viewModel.getAccessPoints(listOf(it.id))
        }

    }

    /**
     * These public methods each forward one call to whichever tab fragment currentFragment points
     * at.
     */
    fun activateCurrentFragment() {
        currentFragment.trackScreen()
    }

    fun deactivateCurrentFragment() {
        currentFragment.clearActionMode()
    }

    fun refreshCurrentFragment() {
        currentFragment.loadKeys()
    }

    fun startCurrentFragment() {
        currentFragment.deleteAll()
    }

    fun stopCurrentFragment() {
        currentFragment.showDeleteConfirmation()
    }

    fun clearCurrentFragment() {
        currentFragment.finishSelection()
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the fragment starts, as the Activity Result API requires; an OK result reloads the current
     * tab's keys.
     */
    private val generateKeyLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ::onGenerateKeyResult
    )

    private fun onGenerateKeyResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) refreshCurrentFragment()
    }
}
