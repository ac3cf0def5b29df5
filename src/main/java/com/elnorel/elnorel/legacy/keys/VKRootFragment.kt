/*
 * Hosts a two-tab pager that lists active and expired keys in VkFragment instances. It also adds a
 * floating button menu for creating a delivery pass or a virtual key. onCreate injects the
 * view-model factory, onCreateView builds the tabs, and onViewCreated loads access points and
 * observes the device list that is handed to GenerateKeyActivity. Most public methods delegate to
 * currentFragment, which TabSelectedListener switches on each tab change. Keys are refetched after
 * a successful key generation, on a DeliveryPassDeletedEvent, and on resume.
 */
package com.elnorel.elnorel.legacy.keys

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.domain.model.BmxDevice
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.legacy.keys.deliverypass.ui.DeliveryPassUiUtil
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.widgets.BottomListDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import events.DeliveryPassDeletedEvent
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import adapters.KeyPagerAdapter

class VKRootFragment : Fragment() {

    // tenant associated with the keychains
    private var tenant: BmxTenant? = null

    /**
     * Call this before onViewCreated, or no access points load there. reloadTenantKeys can still
     * load them once the tenant is set.
     */
    fun setTenant(tenant: BmxTenant) {
        this.tenant = tenant
    }

    /**
     * injectDependencies fills this in onCreate. The lazy viewModel must not be read before then.
     */
    @Inject
    lateinit var factory: VirtualKeysViewModel.ViewModelFactory

    /**
     * The launcher is registered during construction because the Activity Result API requires
     * registration before the fragment is created.
     */
    private val generateKeyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onGenerateKeyResult(it)
    }

    /**
     * This is created on first access, which normally happens in onViewCreated after injection.
     */
    private val viewModel by lazy { ViewModelProvider(this, factory).get(VirtualKeysViewModel::class.java) }
    private val logTag = "VkRootFragment"

    private lateinit var vkView: View
    /**
     * setupTabs assigns this. Calling the delegating methods before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentFragment: VkFragment
    private lateinit var activeKeyVkFragment: VkFragment
    private lateinit var expiredKeyVkFragment: VkFragment
    /**
     * The list stays empty until the devices observer fires. A virtual key started before then
     * passes an empty list.
     */
    private var devices: ArrayList<BmxDevice> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectDependencies()
        EventBus.c().o(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        vkView = inflater.inflate(R.layout.fragment_vk_root, container, false)
        setupTabs()

        val fab = vkView.findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener { v -> showAddAccessCodeMenu(v) }

        return vkView
    }

    private fun onGenerateKeyResult(result: ActivityResult) {
        // A cancelled or failed generation leaves the current list untouched.
        if (result.resultCode == Activity.RESULT_OK) reloadCurrentFragment()
    }

    fun reloadCurrentFragment() = currentFragment.fetchKeys()

    private fun setupTabs() {
        val mTabLayout = vkView.findViewById<TabLayout>(R.id.tab_layout)
        val mViewPager = vkView.findViewById<ViewPager>(R.id.view_pager)
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.vk_root_fragment_active_keys)))
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.vk_root_fragment_expired_keys)))

        val fragmentList = ArrayList<Fragment>()
        // Reuse tab fragments the child fragment manager still holds or has restored.
        val restored = childFragmentManager.fragments.filterIsInstance<VkFragment>()
        // A restored fragment counts as active when its is_expired argument is missing or false. A
        // fragment with no arguments gives null, and null != true, so it matches.
        activeKeyVkFragment = (restored.firstOrNull { it.arguments?.getBoolean("is_expired") != true } ?: VkFragment()).also {
            // The active tab is shown first, so it starts as currentFragment.
            currentFragment = it
        }
        val bundle = Bundle()
        bundle.putBoolean("is_expired", true)
        expiredKeyVkFragment = restored.firstOrNull { it.arguments?.getBoolean("is_expired") == true } ?: VkFragment()
        // The flag is set on both new and reused fragments, so the expired tab always carries
        // is_expired = true.
        expiredKeyVkFragment.arguments = bundle
        fragmentList.add(activeKeyVkFragment)
        fragmentList.add(expiredKeyVkFragment)

        // List order sets page positions: 0 is active and 1 is expired. This matches the tab order
        // and the position check in TabSelectedListener.
        val pagerAdapter = KeyPagerAdapter(childFragmentManager, fragmentList)
        mViewPager.adapter = pagerAdapter
        // Swiping updates the selected tab, and the tab listener below moves the pager, so the two
        // stay in step in both directions.
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))
        mTabLayout.addOnTabSelectedListener(TabSelectedListener(mViewPager, this))
    }

    private fun injectDependencies() {
        ElnoRelApplication.getInstance().component.vkComponentFactory().create().inject(this)
    }

    private fun showAddAccessCodeMenu(view: View) {
        // The menu holds at most two entries. If neither condition holds, the dialog still opens
        // with an empty list.
        val addKeyChoices = ArrayList<BottomListDialog.ListItem>(2)
        val unit = User.getSelectedUnit()

        unit?.building?.let {
            // A delivery pass needs both the building flag and the flag on User's selected tenant,
            // not the tenant field of this fragment.
            if (it.deliveryPass) {
                User.getSelectedTenant()?.let { tenant ->
                    if (tenant.isDeliveryPassEnabled) {
                        addKeyChoices.add(
                            BottomListDialog.ListItem(
                                R.drawable.ic_fragment_access_code_add_dp,
                                R.string.fragment_home_list_delivery_pass
                            ) { v -> onDeliveryPassClick(v) }
                        )
                    }
                }
            }
            // A virtual key needs VK enabled on the building and QR keys enabled on the unit.
            if (it.isVKEnabled && unit.isQRKeyEnabled) {
                addKeyChoices.add(
                    BottomListDialog.ListItem(
                        R.drawable.ic_fragment_access_code_add_vk,
                        R.string.fragment_home_list_virtual_key
                    ) { v -> onVirtualKeyClick(v) })
            }
        }

        val dialog = BottomListDialog(R.string.vk_root_fragment_menu_add_access_code_title, addKeyChoices)
        // The dialog is shown only while the fragment has an activity.
        activity?.supportFragmentManager?.let { dialog.show(it, dialog.tag) }
    }

    private fun onDeliveryPassClick(view: View) {
        val activity: FragmentActivity = requireActivity()
        DeliveryPassUiUtil.createDeliveryPass(activity)
        ElnoRelApplication.getAnalytics()?.logEvent("dp_create_visitor_access", null)
    }

    private fun onVirtualKeyClick(it: View) {
        Logger2.info(logTag + "/onClick:", "create key")
        val keyIntent = Intent(requireActivity(), GenerateKeyActivity::class.java)
        keyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // This sends the device list as it stands at click time.
        keyIntent.putParcelableArrayListExtra("bmx_devices", devices)
        generateKeyLauncher.launch(keyIntent)
        ElnoRelApplication.getAnalytics()?.logEvent("vk_create_visitor_access", null)
    }

    override fun onDestroy() {
        // This is paired with the EventBus call in onCreate.
        EventBus.c().q(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystem(event: DeliveryPassDeletedEvent) {
        // Both tabs refetch, because the deleted pass may appear in either list.
        activeKeyVkFragment.fetchKeys()
        expiredKeyVkFragment.fetchKeys()
    }

    /**
     * Position 1 selects the expired tab, and any other position selects the active tab.
     */
    class TabSelectedListener(
        private val pager: ViewPager, private val fragment: VKRootFragment
    ) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            pager.currentItem = tab.position
            Logger2.info("viewpagerpager", "Page selected " + tab.position)
            // This clears the action mode of the outgoing tab before currentFragment changes.
            fragment.resetCurrentFragment()
            fragment.currentFragment = if (tab.position == 1) {
                fragment.expiredKeyVkFragment
            } else {
                fragment.activeKeyVkFragment
            }
            // Every tab selection refetches the newly current list and tracks its screen view.
            fragment.currentFragment.fetchKeys()
            fragment.notifyCurrentFragmentSelected()
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    fun reloadTenantKeys() {
        // This runs the same load as onViewCreated and does nothing while no tenant is set.
        tenant?.let { viewModel.loadAccessPoints(listOf(it.id)) }
    }

    override fun onResume() {
        super.onResume()
        // Only the active tab refetches on resume, whichever tab is showing.
        activeKeyVkFragment.fetchKeys()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // load access points for the tenant
        tenant?.let { viewModel.loadAccessPoints(listOf(it.id)) }
        viewModel.getDevices().observe(viewLifecycleOwner) { devices -> onDevicesChanged(devices) }
    }

    private fun onDevicesChanged(devices: List<BmxDevice>) {
        // The cast expects the observed list to be an ArrayList. Any other List type throws
        // ClassCastException.
        this.devices = devices as ArrayList<BmxDevice>
    }

    fun notifyCurrentFragmentSelected() {
        currentFragment.trackScreenView()
    }

    fun refreshCurrentFragment() {
        // This calls deleteAll on the current tab.
        currentFragment.deleteAll()
    }

    fun updateCurrentFragment() {
        // This opens the current tab's delete dialog.
        currentFragment.showDeleteDialog()
    }

    fun syncCurrentFragment() {
        currentFragment.finishActionMode()
    }

    fun resetCurrentFragment() {
        // TabSelectedListener also calls this before switching tabs.
        currentFragment.clearActionMode()
    }
}
