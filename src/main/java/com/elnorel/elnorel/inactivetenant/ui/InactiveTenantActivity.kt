/*
 * Shows the screen for a tenant whose selected unit is inactive: a header with login, phone, name,
 * unit label and avatar, buttons for help, sign-out and colour mode, and a navigation drawer that
 * lists the user's units. onCreate fills the header, builds the unit menu into unitsByMenuId and
 * wires the buttons. Choosing a drawer item leads to changeUnit, which stores the new unit and
 * closes this screen when that unit has no inactiveAt. onResume and each SystemEvent recheck
 * User.isUserInactive and finish once the user is active. The fragment_container overlay is shown
 * or hidden only through its visibility, and Back hides it before leaving.
 */
package com.elnorel.elnorel.inactivetenant.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.DimensionUtils
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Images
import com.elnorel.elnorel.api.Unit
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.events.SystemEvent
import com.elnorel.elnorel.events.UnitSelectedEvent
import com.elnorel.elnorel.feedback.FeedbackActivity
import com.elnorel.elnorel.inactivetenant.di.ViewModelComponentHolder
import com.elnorel.elnorel.inactivetenant.viewmodel.InactiveTenantViewModel
import com.elnorel.elnorel.preferences.AppAccountPreferences
import com.elnorel.elnorel.preferences.colormode.data.ColorModePreferences
import com.elnorel.elnorel.preferences.colormode.ui.ChangeColorModeActivity
import com.elnorel.elnorel.recent.RecentActivityStore
import com.elnorel.elnorel.sip.SipManager
import com.google.android.material.navigation.NavigationView
import com.nostra13.universalimageloader.core.ImageLoader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InactiveTenantActivity: BaseActivity() {

    /**
     * Built on first access. The injection call must come before ViewModelProviders reads
     * vmFactory, because reading the lateinit field before it is set throws
     * UninitializedPropertyAccessException.
     */
    private val viewModel: InactiveTenantViewModel by lazy {
        ViewModelComponentHolder.getInstance()
            .component
            .injectActivity(this)
        ViewModelProviders.of(this, vmFactory)
            .get(InactiveTenantViewModel::class.java)
    }

    @Inject
    lateinit var vmFactory: InactiveTenantViewModel.InactiveTenantViewModelFactory

    /**
     * Maps each unit menu item id to its Unit. populateUnitMenu clears and refills it on every
     * rebuild, so an id never points to a unit from an earlier list. The drawer listener looks
     * units up here.
     */
    private val unitsByMenuId = SparseArray<Unit>()
    /**
     * Submenu that holds the unit items. It stays null until populateUnitMenu runs with a
     * NavigationView present.
     */
    private var unitMenu: Menu? = null
    /**
     * Created in onCreate and used again in onPostCreate, only when the layout has a drawer.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inactive_activity)
        ElnoRelApplication.getAnalytics()
            .setCurrentScreen(this, "Inactive Tenant Activity", null)
        Logger.log(TAG, "onCreate")
        EventBus.getDefault().o(this)
        // At start the overlay is made visible only when the view model asks for the inactive
        // info; otherwise it keeps the visibility set by the layout.
        if (viewModel.shouldShowInactiveInfo())
            showFragmentContainer()

        findViewById<View>(R.id.preferences_header)?.let {
            it.findViewById<ImageView>(R.id.iv_edit)?.visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_email)
            ?.text = AppAccountPreferences.getLogin(this)

        findViewById<TextView>(R.id.tv_phone_number)
            ?.run { text = User.getUser()?.smsPhoneNumber }

        // Tapping the inactive status reopens the overlay after it has been hidden.
        findViewById<TextView>(R.id.inactive_status)
            ?.setOnClickListener {
                showFragmentContainer()
            }
        // Name, unit label and avatar are filled only when a user is loaded. A blank displayName
        // leaves the layout's own text in tv_name.
        User.getUser()?.let { user ->
            if (!TextUtils.isEmpty(user.displayName)) {
                findViewById<View>(R.id.preferences_header)
                    ?.findViewById<TextView>(R.id.tv_name)?.text = user.displayName
            }
            User.getSelectedUnit()
            setApartmentLabel()
            loadAvatar()
        }

        findViewById<NavigationView>(R.id.navigation)?.setNavigationItemSelectedListener(
            object : NavigationView.OnNavigationItemSelectedListener {
                // Unchecks every unit item, then checks the tapped one. changeUnit runs only when
                // the id is in unitsByMenuId; SparseArray returns null for an unknown id, so such
                // a tap only changes the check state. The listener returns false.
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    findViewById<DrawerLayout>(R.id.drawer_layout)?.h()
                    unitMenu?.let {
                        val unitCount = it.size()
                        for (i in 0 until unitCount) {
                            unitMenu?.getItem(i)
                                ?.setChecked(false)
                        }
                    }
                    item.setChecked(true)
                    val mappedUnit = unitsByMenuId[item.itemId]
                    if(mappedUnit != null) changeUnit(mappedUnit)
                    return false
                }
            }
        )

        drawerToggle = object : ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout),
            R.string.tab_activity_menu_opened,
            R.string.tab_activity_menu_closed
        ) {
            // Calls the superclass first, then records the unit list screen with analytics.
            override fun c(view: View) {
                super.c(view)
                ElnoRelApplication.getAnalytics()
                    .setCurrentScreen(
                        this@InactiveTenantActivity, "Inactive Tenant Unit list screen",
                        null
                    )
            }

            override fun d(view: View) {
                super.d(view)
            }
        }.also { toggle ->
            toggle.h(true)
            (findViewById<Toolbar>(R.id.toolbar)).let {
                setSupportActionBar(it)
            }

            // Runs after setSupportActionBar, so the supportActionBar that populateUnitMenu
            // touches is this toolbar's.
            populateUnitMenu()

            supportActionBar?.let {
                it.t(true)
            }

            findViewById<Button>(R.id.bt_switch_unit)?.setOnClickListener{
                switchToOtherUnit()
            }

            findViewById<Button>(R.id.bt_help)?.setOnClickListener {
                Logger.log(TAG, "feedback")
                startActivity(Intent(this, FeedbackActivity::class.java))
                ElnoRelApplication.getAnalytics()
                    .a("account_help", null)
            }

            findViewById<Button>(R.id.bt_sign_out)?.setOnClickListener {
                Logger.log(TAG, "logout")
                // Sign-out goes through SipManager and is then logged as the logout analytics
                // event.
                SipManager.logout(this)
                ElnoRelApplication.getAnalytics()
                    .a("logout", null)
            }


            findViewById<TextView>(R.id.tv_change_theme_title)?.setOnClickListener {
                startActivity(Intent(this, ChangeColorModeActivity::class.java))
            }

            findViewById<TextView>(R.id.tv_change_theme)?.setOnClickListener {
                startActivity(Intent(this, ChangeColorModeActivity::class.java))
            }

            // show the current color mode
            findViewById<TextView>(R.id.tv_change_theme)?.run {
                // Maps the stored mode to a label. Any value other than follow-system, light or
                // night shows an empty text.
                val someraAttr = ColorModePreferences().getColorMode()
                text = when (someraAttr) {
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> getString(R.string.inactive_tenant_activity_color_mode_follow_system)
                    AppCompatDelegate.MODE_NIGHT_NO -> getString(R.string.inactive_tenant_activity_color_mode_light)
                    AppCompatDelegate.MODE_NIGHT_YES -> getString(R.string.inactive_tenant_activity_color_mode_night)
                    else -> ""
                }
            }

            // A null user or a null unit list counts as 0 units. The switch button is shown only
            // for 2 or more units; INVISIBLE keeps its space in the layout.
            val unitCount = User.getUser()?.units?.count() ?: 0
            if (unitCount < 2) {
                findViewById<Button>(R.id.bt_switch_unit)?.visibility = View.INVISIBLE
            } else {
                findViewById<Button>(R.id.bt_switch_unit)?.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().q(this)
    }

    /**
     * Runs on the main thread for each SystemEvent. It rebuilds the unit menu from the current
     * user data, then finishes if the user is no longer inactive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSystemEvent(event: SystemEvent?) {
        populateUnitMenu()
        finishIfNotInactive()
    }

    override fun onResume() {
        super.onResume()

        // Each return to the screen asks User to sync, then rechecks inactivity with whatever
        // state User holds at that moment.
        User.syncUserInfo()
        finishIfNotInactive()
    }

    @SuppressLint("SetTextI18n")
    private fun setApartmentLabel() {
        val rootView = findViewById<View>(R.id.preferences_header)
        val apartmentText = String.format(
            "%s %s",
            getString(R.string.account_preferences_init_value_unit),
            User.getSelectedUnit()?.label
        ) + getString(R.string.inactive_tenant_activity_inactive)
        rootView?.findViewById<TextView>(R.id.tv_apartment)
            ?.let { textView ->
                // for test or sandbox logins, append the version code and the last path segment of the login
                val developerConsoleLink = AppAccountPreferences.getLogin(this)
                val lowercaseLink = developerConsoleLink.lowercase(Locale.getDefault())
                if (lowercaseLink.contains("/test") || lowercaseLink.contains("/sandbox")) {

                        // The last "/" segment of the lowercased login is appended. For
                        // ".../sandbox/abc" with version code 57, the label becomes
                        // "<apartmentText> (57) abc". A trailing slash gives an empty last
                        // segment.
                        val apns = lowercaseLink.split("/")
                        try {
                            val manager = packageManager
                            val info: PackageInfo = manager.getPackageInfo(
                                packageName, 0
                            )
                            val version = " (" + info.versionCode + ") "
                            val apn = apns[apns.size - 1]
                            val labelWithInfo = "$apartmentText$version$apn"
                            textView.text  = labelWithInfo
                        } catch (e1: PackageManager.NameNotFoundException) {
                            e1.printStackTrace()
                        }
                } else {
                    textView.text  = apartmentText
                }
            }
    }

    override fun onBackPressed() {
        val fragmentContainer = findViewById<FrameLayout>(R.id.fragment_container)
        // Back first hides a visible overlay. With no overlay, or a hidden one, finishAffinity
        // closes this activity and the ones below it in the task that share its affinity.
        if(fragmentContainer == null || fragmentContainer.visibility != View.VISIBLE) finishAffinity()
        else hideFragmentContainer()
    }

    private fun changeUnit(newUnit: Unit) {
        // Order: sync, clear recent activity, then store the selection. The UnitSelectedEvent is
        // only built after the new unit is stored, so getSelectedUnit below already returns it.
        User.syncUserInfo()
        RecentActivityStore.clear()
        User.setSelectedUnit(newUnit)
        EventBus
            .getDefault()
            .k(UnitSelectedEvent(newUnit))

        Logger.log(TAG, "changeUnit. Unit Id ${newUnit.id}")
        // Takes the last tenant entry whose unitId matches the selected unit. If none matches,
        // tenant is null and the unit is treated as active.
        val tenant = User.getUser()?.tenants?.lastOrNull {
            it?.unitId!= null && it.unitId == User.getSelectedUnit()?.id
        }
        // Only a missing inactiveAt closes the screen. A past inactiveAt keeps it open and may
        // reopen the overlay; a future one keeps it open without the overlay.
        if(tenant?.inactiveAt != null) {
            try {
                val inactiveDate = Calendar.getInstance()
                // The date is read in the device's default time zone. parse(String) reads from the
                // start, so trailing text after the seconds, such as a fraction or zone suffix, is
                // ignored. A text that does not begin with the pattern throws ParseException.
                inactiveDate.time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(tenant?.inactiveAt)

                val currentDate = Calendar.getInstance()
                if(currentDate.timeInMillis > inactiveDate.timeInMillis) {
                    Logger.log(TAG, "changeUnit. New Unit too is inactive ${tenant?.inactiveAt}")
                    if(viewModel.shouldShowInactiveInfo()) {
                        showFragmentContainer()
                    }
                }
            } catch (el: ParseException) {
                // A parse failure is printed, and the screen stays open with the overlay
                // unchanged.
                el.printStackTrace()
            }

        } else {
            Logger.log(TAG, "changeUnit. New Unit is active")
            finish()
        }
    }

    private fun finishIfNotInactive() {
        // Finishes as soon as User reports the user is not inactive. It is called from onResume
        // and onSystemEvent.
        if(!User.isUserInactive()) {
            finish()
        }
    }

    /**
     * Rebuilds the drawer menu from scratch by clearing the menu and the id map, then adding the
     * select-unit submenu. When a drawer exists and there are 0 or 1 units, the drawer is locked
     * closed and the method returns with the submenu empty. Without a drawer layout, the items are
     * added whatever the count.
     */
    private fun populateUnitMenu() {
        if(findViewById<NavigationView>(R.id.navigation) != null){
            (findViewById<NavigationView>(R.id.navigation)).let { navigation ->
                val menu = navigation?.getMenu()
                menu?.clear()
                unitsByMenuId.clear()
                val user = User.getUser()
                unitMenu = menu?.addSubMenu(1, 10, 0, R.string.tab_activity_select_unit)
                if (user != null) {
                    val units = user.units
                    val unitCount = units?.size ?: 0
                    if (findViewById<DrawerLayout>(R.id.drawer_layout) != null) {
                        val multiUnits = unitCount > 1
                        supportActionBar?.let {
                            it.t(multiUnits)
                            it.x(multiUnits)
                        }
                        if (!multiUnits) {
                            findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(
                                DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                            )
                            return
                        } else {
                            findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(
                                DrawerLayout.LOCK_MODE_UNLOCKED
                            )
                        }
                    }
                    val selectedUnit = User.getSelectedUnit()
                    unitMenu?.setGroupCheckable(Menu.NONE, true, true)
                    var i = 0
                    units?.forEach { unit ->
                            val item = unitMenu?.add(Menu.NONE, i, i++, getString(R.string.tab_activity_unit) + " " + unit.label)
                            item?.setCheckable(true)
                            // Only the unit whose id equals the selected unit's id is checked.
                            // With no selection, no item is checked.
                            item?.isChecked = selectedUnit != null && selectedUnit.id == unit.id
                            if(item != null) unitsByMenuId.append(item.itemId, unit)
                        }
                    }
            }
        }

    }

    /**
     * Loads the user's medium avatar URL through the Universal Image Loader singleton using the
     * shared avatar display options. A missing avatar or an empty URL shows the unknown-profile
     * drawable instead.
     */
    private fun loadAvatar() {
        val unit = User.getUser()
        findViewById<View>(R.id.preferences_header)?.findViewById<ImageView>(R.id.iv_avatar).let { image ->
            unit?.avatar.let { images: Images? ->
                if (images != null && !TextUtils.isEmpty(images.mediumUrl)) {
                    ImageLoader.getInstance().displayImage(
                        images.mediumUrl, image, DimensionUtils.getAvatarDisplayOptions()
                    )
                } else {
                    image?.setImageResource(R.drawable.ic_profile_unknown)
                }
            }
        }
    }

    private fun showFragmentContainer() {
        findViewById<FrameLayout>(R.id.fragment_container)?.visibility = View.VISIBLE
    }

    fun hideFragmentContainer() {
        // GONE removes the container from layout, not only from view.
        findViewById<FrameLayout>(R.id.fragment_container)?.visibility = View.GONE
    }

    /**
     * Hides the overlay first, then acts on the drawer at the start edge.
     */
    fun switchToOtherUnit() {
        Logger.log(TAG, "switchToOtherUnit")
        (findViewById<FrameLayout>(R.id.fragment_container))?.let {
            it.visibility = View.GONE
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).K(GravityCompat.START)

    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The home button acts on the start drawer and returns true to consume the event. All
        // other items go to the superclass.
        return when (menuItem.itemId) {
            android.R.id.home -> {
                (findViewById<DrawerLayout>(R.id.drawer_layout))?.let {
                    if (it.C(Gravity.START)) {
                        it.d(Gravity.START)
                    } else {
                        it.K(Gravity.START)
                    }
                }
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The toggle is touched only when the layout contains a drawer.
        if (findViewById<DrawerLayout>(R.id.drawer_layout) != null) {
            drawerToggle?.j()
        }
    }

    companion object{
        /**
         * Tag used by every Logger call in this activity.
         */
        private const val TAG = "InactiveTenantActivity"

    }

}
