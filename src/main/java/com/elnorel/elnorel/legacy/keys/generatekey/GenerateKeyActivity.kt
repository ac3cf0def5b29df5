/*
 * Runs the screen for creating a new virtual key. Devices arrive through the intent extras and go
 * to VirtualKeysViewModel, whose keys LiveData then sets selectedDevices and the door label. Each
 * preset tab sets the key type on the view model and swaps a fragment into new_key_holder;
 * showKeyFragment also records whether that fragment is a NewKey. The create button is enabled
 * from the key name, the current NewKey's progress flag and torriDexFragment's error state.
 * createKey fills the NewKey's KeyChain with name, tenant and doors and hands it to
 * CreateKeyPresenter.
 */
package com.elnorel.elnorel.legacy.keys.generatekey

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import views.ViewIds

import analytics.events.digitsOnly
import app.support.TenantHolder

import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.KeyChain
import com.elnorel.elnorel.api.Tenant
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.model.domain.BmxDevice
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.legacy.keys.generatekey.business.ui.KeyBusiness
import com.elnorel.elnorel.feature.legacy.keys.generatekey.custom.ui.KeyCustom
import com.elnorel.elnorel.feature.legacy.keys.generatekey.fullday.ui.KeyFullDay
import com.elnorel.elnorel.feature.legacy.keys.generatekey.onetime.ui.TorriDexFragment
import com.elnorel.elnorel.feature.legacy.keys.generatekey.recurring.ui.KeyRecurring
import com.elnorel.elnorel.feature.legacy.keys.generatekey.NewKey
import com.elnorel.elnorel.feature.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel.VirtualKeysViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.android.ext.android.get
import keychain.CreateKeyPresenter
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.Logger2
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.crashlytics.FirebaseCrashlytics

import events.VirtualKeysTabEvent
import extensions.clicks

import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

import moe.banana.jsonapi2.HasMany
import moe.banana.jsonapi2.HasOne

import org.greenrobot.eventbus.EventBus

/**
 * Holds per-screen state in newKey and selectedDevices; the preset click listeners, the view model
 * observer and the door dialog all write them, and createKey reads them.
 */
@StabilityInferred(parameters = 0)
class GenerateKeyActivity : BaseActivity(null) {

    /**
     * The preset fragments are built on first use and then reused, so switching back to a preset
     * puts the same instance into new_key_holder again. keyCustom is built during onCreate,
     * because the custom preset is clicked there.
     */
    private val keyCustom: KeyCustom by lazy { KeyCustom() }
    private val keyRecurring: KeyRecurring by lazy { KeyRecurring() }
    private val keyBusiness: KeyBusiness by lazy { KeyBusiness() }
    private val keyFullDay: KeyFullDay by lazy { KeyFullDay() }
    /**
     * Created eagerly, unlike the other key fragments, because updateCreateButtonState and createKey
     * call it whatever preset is shown.
     */
    private val torriDexFragment = TorriDexFragment.create()


    /**
     * Scoped to this activity through Koin; it holds the device list, the chosen key type and the
     * devices grouped for the keys LiveData.
     */
    private val virtualKeysViewModel: VirtualKeysViewModel by viewModel()

    // list of bmx devices passed in with the intent
    private var devices: ArrayList<BmxDevice>? = ArrayList()

    /**
     * Set only by showKeyFragment and by the fallback in createKey; null while the shown fragment
     * is not a NewKey.
     */
    private var newKey: NewKey? = null

    /**
     * Stays null until the view model first emits or the door dialog returns a choice; createKey
     * treats null specially.
     */
    private var selectedDevices: List<BmxDevice>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extras are read before the content view is set. When EXTRA_DEVICES is absent, the
        // Bundle returns null, devices becomes null and setDevices below is skipped.
        intent?.apply {
            extras?.apply {
                devices = getParcelableArrayList(EXTRA_DEVICES)
                getBoolean(EXTRA_MANAGE_BACK_INFLATE)
            }
        }
        setContentView(R.layout.activity_generate_key)

        // toList gives the view model its own List instead of the mutable ArrayList kept here.
        devices?.toList()?.let {
            virtualKeysViewModel.setDevices(it)
        }
        observeViewModel()
        initKeyTypeButtons()

        setupTimeZones()
        initListeners()

        // This must come after initKeyTypeButtons and initListeners. The simulated click runs the
        // custom preset listener, so a fragment is shown and newKey is set before the user does
        // anything.
        findViewById<LinearLayout>(ViewIds.ll_preset_custom)!!.callOnClick()

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setTitle(R.string.generate_key_activity_new_vk)
            actionBar.setHomeAsUpIndicator(R.drawable.close)
        }

        // The offsets are in milliseconds for the current instant, so daylight saving is counted.
        // Example: device 3,600,000 and unit 7,200,000 give a diff of 3,600,000 and the toast is
        // shown. With no unit time zone the device offset is used twice and the diff is 0.
        if (TimeZone.getDefault() != null) {
            val deviceOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val serverOffset = unitTimeZone?.getOffset(System.currentTimeMillis()) ?: deviceOffset
            val diff = serverOffset - deviceOffset

            Logger2.log(
                "GenerateKeyActivity/onCreate:", "time zone offset, device: "
                        + deviceOffset + ", server: "
                        + serverOffset + ", diff: "
                        + diff
            )

            if (diff != 0) {
                Toast.makeText(
                    this,
                    R.string.generate_key_activity_timezone_difference,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Logger2.logError("GenerateKeyActivity/onCreate:", "time zone default is null")
        }

        // Sets the starting state; after this the TextWatcher from initListeners keeps it current.
        findViewById<Button>(ViewIds.bt_create_key)?.isEnabled = hasNonBlankName()

        Logger2.log(TAG, "onCreate")

        ElnoRelApplication.getAnalytics().logEvent("create_keychain_screen_view", null)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs another screen view.
        AnalyticsTracker2.trackScreen("New Virtual Key", GenerateKeyActivity::class.java.simpleName)
    }

    /**
     * Only the first entry of the emitted map is used. Its devices go through Util.updateDevices
     * and the exclusion filter, and the kept count drives the door label.
     */
    private fun observeViewModel() {
        virtualKeysViewModel.keys.observe(this) { devicesByType ->
            devicesByType.entries.firstOrNull()?.let { firstEntry ->
                val devices = firstEntry.value
                Util.updateDevices(devices)

                // keep only the devices that are not excluded
                selectedDevices = devices.filter { isExcludedDevice(it).not() }

                selectedDevices?.let {
                    this.updateDoorCount(it.size)
                }
            }
        }
    }
    /**
     * A lock at the unit's doors that takes no virtual keys is left out of the doors that a new
     * key opens.
     */
    private fun isExcludedDevice(device: BmxDevice): Boolean =
        device is BmxRemoteLock && device.isAtUnitDoors && !device.hasVirtualKeys

    /**
     * A name change only re-evaluates the create button; the text itself is read later by
     * createKey.
     */
    private fun initListeners() {
        findViewById<Button>(ViewIds.bt_create_key)!!.clicks {
            createKey()
        }
        findViewById<TextInputEditText>(ViewIds.et_key_name)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateCreateButtonState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    /**
     * Every preset listener does the same steps: set the key type, show its fragment, reset all
     * five icons, then tint its own icon. The reset must come before the tint, or the chosen icon
     * would go back to the inactive color.
     */
    private fun initKeyTypeButtons() {
        val keyActiveColor =
            ContextCompat.getColor(this, R.color.bg_vk_preset_active)

        // The scroll is posted so it runs after pending layout work on the scroll view; this
        // preset scrolls back to the start.
        findViewById<LinearLayout>(ViewIds.ll_preset_custom)!!
            .setOnClickListener { view: View ->
                findViewById<HorizontalScrollView>(ViewIds.hsv_presets)?.post {
                    findViewById<HorizontalScrollView>(ViewIds.hsv_presets)?.scrollTo(0, 0)
                }
                virtualKeysViewModel.setKeyType(VirtualKeyType.CUSTOM_DURATION)
                showKeyFragment(keyCustom)
                updateKeyTypeIcons()
                findViewById<ImageView>(ViewIds.iv_preset_custom)!!.setColorFilter(
                    keyActiveColor,
                    PorterDuff.Mode.SRC_IN
                )
            }

        // The dialog starts from the current selectedDevices, and its callback replaces them.
        // Example: choosing 1 of 4 doors shows the singular label, 3 of 4 shows the count, and all
        // 4 or a null result shows the all-doors label.
        findViewById<LinearLayout>(ViewIds.ll_doors)?.setOnClickListener { view: View ->
            Util.showDoorSelectionDialog(view.context, selectedDevices) { devices ->
                selectedDevices = devices
                if (devices != null && devices.size != this.devices!!.size) {
                    if (devices.size == 1) {
                        findViewById<TextView>(ViewIds.tv_doors)?.setText(R.string.activity_generate_key_door)
                    } else {
                        findViewById<TextView>(ViewIds.tv_doors)?.setText(getString(R.string.activity_generate_key_doors, devices.size))
                    }
                } else {
                    findViewById<TextView>(ViewIds.tv_doors)?.setText(R.string.activity_generate_key_all_doors)
                }
            }.let { dialog ->
                if (!isFinishing) dialog.show()
            }
        }

        findViewById<LinearLayout>(ViewIds.ll_preset_recurring)!!
            .setOnClickListener { view: View ->
                virtualKeysViewModel.setKeyType(VirtualKeyType.RECURRING_ACCESS)
                showKeyFragment(keyRecurring)
                updateKeyTypeIcons()
                findViewById<ImageView>(ViewIds.iv_preset_recurring)!!.setColorFilter(
                    keyActiveColor,
                    PorterDuff.Mode.SRC_IN
                )
            }

        findViewById<LinearLayout>(ViewIds.ll_preset_business)!!
            .setOnClickListener { view: View ->
                virtualKeysViewModel.setKeyType(VirtualKeyType.BUSINESS_HOURS)
                showKeyFragment(keyBusiness)
                updateKeyTypeIcons()
                findViewById<ImageView>(ViewIds.iv_preset_business)!!.setColorFilter(
                    keyActiveColor,
                    PorterDuff.Mode.SRC_IN
                )
            }

        findViewById<LinearLayout>(ViewIds.ll_preset_full_day)!!
            .setOnClickListener { view: View ->
                virtualKeysViewModel.setKeyType(VirtualKeyType.FULL_DAY)
                showKeyFragment(keyFullDay)
                updateKeyTypeIcons()
                findViewById<ImageView>(ViewIds.iv_preset_full_day)!!.setColorFilter(
                    keyActiveColor,
                    PorterDuff.Mode.SRC_IN
                )

            }

         // Here the posted scroll moves to the right edge of the one-time tab, read after layout
         // so the measured position is used; 0 is used if the view is missing.
         findViewById<LinearLayout>(ViewIds.ll_preset_one_time)!!
            .setOnClickListener { view: View ->
                 virtualKeysViewModel.setKeyType(VirtualKeyType.ONE_TIME)
                findViewById<HorizontalScrollView>(ViewIds.hsv_presets)?.post {
                    findViewById<HorizontalScrollView>(ViewIds.hsv_presets)?.scrollTo(
                        findViewById<LinearLayout>(ViewIds.ll_preset_one_time)?.right ?: 0,
                        0
                    )
                }
                showKeyFragment(torriDexFragment)
                updateKeyTypeIcons()
                findViewById<ImageView>(ViewIds.iv_preset_one_time)!!.setColorFilter(
                    keyActiveColor,
                    PorterDuff.Mode.SRC_IN
                )
            }
    }

    /**
     * The label prefers the building's time zone string from the current tenant. If that is null
     * or empty, it falls back to the unit time zone's display name, then to an empty string.
     */
    private fun setupTimeZones() {
        if (unitTimeZone == null) {
            Logger2.log(TAG, "panel time zone null")
            finish()
        }

        Logger2.log("GenerateKeyActivity/onCreate:", "time zones, device: "
            + TimeZone.getDefault().displayName + ", server: "
            + unitTimeZone?.displayName)

        var displayTimeZone = TenantHolder.getCurrentTenant()?.building?.timeZone

        if (displayTimeZone == null || displayTimeZone == "") {
            displayTimeZone = unitTimeZone?.displayName ?: ""
        }

        findViewById<TextView>(ViewIds.tv_time_zone)!!.text = displayTimeZone
    }

    /**
     * Tints all five preset icons with the inactive color; callers then tint the chosen one.
     */
    private fun updateKeyTypeIcons() {
        val color = ContextCompat.getColor(this, R.color.bg_vk_preset)

        findViewById<ImageView>(ViewIds.iv_preset_custom)?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(ViewIds.iv_preset_recurring)?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(ViewIds.iv_preset_business)?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(ViewIds.iv_preset_full_day)?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        findViewById<ImageView>(ViewIds.iv_preset_one_time)?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Compares against the view model's full device count. Example: 5 of 5 shows the all-doors
     * text, and 3 of 5 formats the doors string with 3.
     */
    private fun updateDoorCount(doorCount: Int) {
        val totalDoorCount = virtualKeysViewModel.deviceCount
        findViewById<TextView>(ViewIds.tv_doors)?.setText(
            if (doorCount == totalDoorCount)
                getString(R.string.activity_generate_key_all_doors)
            else
                getString(R.string.activity_generate_key_doors, doorCount))
    }

    /**
     * replace drops whatever fragment was in new_key_holder, and commit schedules the change
     * rather than running it right away.
     */
    private fun showKeyFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.new_key_holder, fragment)

        transaction.commit()

        // A fragment that is not a NewKey leaves newKey null, and createKey then sends the request
        // through torriDexFragment.
        newKey = fragment as? NewKey
    }

    /**
     * Disabled while the name is blank, while the current NewKey reports isInProgress, or while
     * torriDexFragment shows an error. A null newKey or a null flag counts as not in progress,
     * because only true blocks.
     */
    fun updateCreateButtonState() {
        val createButton = findViewById<Button>(ViewIds.bt_create_key)
        createButton?.setEnabled(hasNonBlankName() && newKey?.isInProgress != true && !torriDexFragment.isErrorShown())
    }

    /**
     * Only space characters are removed. Example: "   " gives length 0 and false, and "a b" gives
     * "ab" and true; other whitespace counts as content.
     */
    private fun hasNonBlankName(): Boolean {
        val text = findViewById<TextInputEditText>(ViewIds.et_key_name)!!.editableText.toString()
        return text.replace(" ", "").length > 0
    }

    /**
     * Create the key based on the newKey or the One Time Key
     */
    private fun createKey() {
        // The first character is uppercased with the default locale and the rest is kept as typed.
        // Example: "front door" becomes "Front door".
        Logger2.log("GenerateKeyActivity/onClick", "confirm")
        val text = findViewById<TextInputEditText>(ViewIds.et_key_name)!!.text.toString()
        var name = text.substring(0, 1).uppercase(Locale.getDefault()) + findViewById<TextInputEditText>(ViewIds.et_key_name)!!.text.toString().substring(1)

        // If no view model emission or dialog choice has set selectedDevices and the label still
        // reads all doors, the view model's filtered list is used.
        if (selectedDevices == null && findViewById<TextView>(ViewIds.tv_doors)!!.text.toString() == getString(R.string.activity_generate_key_all_doors)) {
            selectedDevices = virtualKeysViewModel.filterDevices()
        }

        val key = newKey
        if (key != null) {
            var tenantList: Tenant? = null

            // The KeyChain belongs to the shown NewKey, so the name, devices and tenant written
            // below change that fragment's object in place.
            val keyChain: KeyChain? = key.keyChain
            keyChain?.name = name

            val unitId = TenantHolder.getCurrentTenant()?.unit?.id ?: ""

            // The selected tenant, under the id that the REST API gives it (its digits).
            TenantHolder.getCurrentTenant()?.let { tenant ->
                tenantList = Tenant(unitId = unitId).apply { id = tenant.id.digitsOnly() }
            }

            // True only when at least one BmxRemoteLock at the unit doors is selected; a null selection
            // gives 0, so false.
            keyChain?.allowUnitAccess = (selectedDevices?.count {
                it is BmxRemoteLock && it.isAtUnitDoors
            } ?: 0) > 0

            // Util.toResourceIdentifiers gives a pair. Its first part becomes the KeyChain's
            // devices and its second part its access_points, each in a fresh HasMany that replaces
            // any earlier list. A null part leaves its field as it was. If selectedDevices is
            // still null or the pair is null, this whole block is skipped and neither a request
            // nor a toast follows.
            selectedDevices?.let { Util.toResourceIdentifiers(it) }?.let {
                it.first?.let {
                    keyChain?.apply {
                        devices = HasMany()
                    }
                    it.forEach { resourceIdentifier ->
                        keyChain?.apply {
                            devices?.add(resourceIdentifier)
                        }
                    }
                }

                it.second?.let {
                    keyChain?.apply {
                        access_points = HasMany()
                    }
                    it.forEach { resourceIdentifier ->
                        keyChain?.apply {
                            access_points?.add(resourceIdentifier)
                        }
                    }
                }

                // The key is sent only when a current tenant was found. Otherwise the user sees a
                // toast and the unit id is reported to Crashlytics.
                val tenant = tenantList
                if (tenant != null) {
                    keyChain?.tenant = HasOne(tenant)
                    CreateKeyPresenter(get()).generateKey(keyChain!!, emptyList(), this)
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.can_t_find_tenant_id),
                        Toast.LENGTH_SHORT
                    ).show()

                    FirebaseCrashlytics.getInstance().recordException(Exception("tenant id is null for unit $unitId."))
                }
            }
        } else {
            // The one-time key is a NewKey too: it is sent the same way.
            newKey = torriDexFragment
            // The recursive call runs with torriDexFragment as newKey, so it takes the branch
            // above.
            createKey()
        }
    }

    /**
     * The home button, shown with the close icon, ends the screen without creating a key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Turns off the transition animation when the screen leaves, matching the no-animation
        // flag set in start.
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 43 the screen closes and posts VirtualKeysTabEvent on the default
        // EventBus; other results are only passed to super.
        if (requestCode == 43) {
            finish()
            EventBus.getDefault().post(VirtualKeysTabEvent())
        }
    }

    companion object {
        private const val TAG = "GenerateKeyActivity"
        /**
         * Read from the current tenant on every access, so a unit selected later is seen here.
         */
        private val unitTimeZone: TimeZone?
            get() = TenantHolder.getCurrentTenant()?.timeZone
        /**
         * Both extras are written by start and read in onCreate.
         */
        private const val EXTRA_DEVICES = "bmx_devices"
        private const val EXTRA_MANAGE_BACK_INFLATE = "update_list_after_vk_created"

        /**
         * Launches the screen with the given devices as a parcelable list and the
         * EXTRA_MANAGE_BACK_INFLATE flag set to true.
         */
        fun start(context: Context, bmxDevices: ArrayList<BmxDevice>) {
            Intent(context, GenerateKeyActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                putParcelableArrayListExtra(EXTRA_DEVICES, bmxDevices)
                putExtra(EXTRA_MANAGE_BACK_INFLATE, true)
            }.also {
                context.startActivity(it)
            }
        }
    }
}
