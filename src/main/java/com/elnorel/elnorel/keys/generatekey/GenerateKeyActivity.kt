/*
 * Drives the screen for creating a key. It has a name field, a row of preset buttons that swap the
 * fragment in new_key_holder, a time zone label and a create button. onCreate wires the presets,
 * the time zone and the listeners, then clicks the custom preset so a fragment is shown before
 * updateCreateButton first runs. replaceFragment keeps the shown fragment in currentFragment only
 * when it is a KeyChainFragment, and both createKey and updateCreateButton branch on that field.
 * createKey either hands a named key chain, carrying the user's tenant for the selected unit, to
 * KeyChainCreator, or passes the name to the shared view model.
 */
package com.elnorel.elnorel.keys.generatekey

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

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ViewIds
import com.elnorel.elnorel.api.Tenant
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.keys.generatekey.business.ui.BusinessPresetFragment
import com.elnorel.elnorel.keys.generatekey.custom.ui.CustomPresetFragment
import com.elnorel.elnorel.keys.generatekey.fullday.ui.FullDayPresetFragment
import com.elnorel.elnorel.keys.generatekey.onetime.ui.KeyGenerationViewModel
import com.elnorel.elnorel.keys.generatekey.recurring.ui.RecurringPresetFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.crashlytics.FirebaseCrashlytics

import moe.banana.jsonapi2.HasOne

import java.util.Locale
import java.util.TimeZone

class GenerateKeyActivity : BaseActivity() {

    private var currentFragment: KeyChainFragment? = null // null when the shown fragment is not a KeyChainFragment
    /**
     * The preset fragments are built once with the activity, so switching back to a preset passes
     * the same instance to replaceFragment again.
     */
    private val businessFragment = BusinessPresetFragment()
    private val customFragment = CustomPresetFragment()
    private val recurringFragment = RecurringPresetFragment()
    private val fullDayFragment = FullDayPresetFragment()
    /**
     * Obtained through getInstance and passed to replaceFragment as the one-time preset's
     * fragment; its isLoading state also gates the create button.
     */
    private val viewModel = KeyGenerationViewModel.getInstance()

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 43 closes this screen; resultCode and data are not checked, so any
        // result for that request finishes it.
        if (requestCode == 43) finish()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generate_key)
        setupPresetButtons()
        setupTimeZone()
        setupListeners()
        // Runs after setupPresetButtons has attached the listener, so the custom preset is
        // selected and shown by default; it also sets currentFragment before updateCreateButton
        // runs below.
        findViewById<LinearLayout>(ViewIds.ll_preset_custom).callOnClick()

        // find the toolbar and set it as the actionbar for the activity
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Get the support ActionBar and set home-related UI
        val ab = supportActionBar
        if (ab != null) {
            ab.t(true)
            ab.A(R.string.generate_key_activity_new_vk)
            ab.v(R.drawable.close)
        }

        if (TimeZone.getDefault() != null) {
            // Offsets are in milliseconds for the current instant, so daylight saving is included.
            // Example: a device at UTC+1 gives 3600000 and a unit at UTC+2 gives 7200000, so diff
            // is 3600000 and the toast shows. With no unit time zone the server offset falls back
            // to the device's, diff is 0 and no toast shows.
            val deviceOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val serverOffset =
                if (unitTimeZone == null) deviceOffset else unitTimeZone!!.getOffset(System.currentTimeMillis())
            val diff = serverOffset - deviceOffset
            Logger.g(
                "GenerateKeyActivity/onCreate:",
                "time zone offset, device: " + deviceOffset +
                        ", server: " + serverOffset +
                        ", diff: " + diff
            )

            if (diff != 0) {
                Toast.makeText(
                    this,
                    R.string.generate_key_activity_timezone_difference,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Logger.d("GenerateKeyActivity/onCreate:", "time zone default is null")
        }

        // Sets the initial enabled state; with an empty name field the button starts disabled.
        updateCreateButton()

        Logger.g("GenerateKeyActivity", "onCreate")
        ElnoRelApplication.getInstance().logEvent("create_keychain_screen_view", null)
    }

    private fun isNameEntered(): Boolean {
        val nameET = findViewById<View>(ViewIds.et_name) as TextInputEditText
        // Only plain spaces are stripped, so "   " counts as empty while a name holding a tab or
        // any other character counts as entered.
        return nameET.editableText.toString().replace(" ", "").length > 0
    }


    override fun onPause() {
        super.onPause()
        // no transition animation
        overridePendingTransition(0, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Handle the home button click, go back
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun createKey() {
        Logger.g("GenerateKeyActivity/onClick", "confirm")

        val etName = findViewById<View>(ViewIds.et_name) as TextInputEditText
        //capitalize the first letter
        var name = etName.text.toString()
        // Example: "front door" becomes "Front door", using the default locale's upper-casing, and
        // the rest stays as typed. The button is enabled only when the name has a non-space
        // character, so the text is not empty here.
        name = name.substring(0, 1).uppercase(Locale.getDefault()) + name.substring(1)

        // When a KeyChainFragment is held, the key chain is built here; with no such reference the
        // name goes to viewModel.submitName instead.
        when (val fragment = currentFragment) {
            is KeyChainFragment -> {
                val keyChain = fragment.keyChain
                keyChain?.setName(name)

                val selectedUnit = User.getSelectedUnit()
                val unitId = selectedUnit?.id ?: ""

                var testTenant: Tenant? = null

                val tenants = User.getUser()?.tenants

                if (tenants != null) {
                    // There is no break, so when several tenants share the unit id the last one in
                    // the list is used.
                    for (tenant in tenants) {
                        if (tenant?.unitId == unitId) {
                            testTenant = tenant
                        }
                    }
                }

                if (testTenant != null) {
                    //set the tenant of the key to the user's tenant of the selected unit
                    keyChain?.setTenant(HasOne(testTenant))
                    // KeyChainCreator receives the key chain with its name and tenant already set,
                    // along with this activity.
                    KeyChainCreator().createKeyChain(keyChain!!, this)
                } else {
                    // With no tenant for the selected unit no key is created. The user sees a
                    // toast, and the unit id and the user's email are recorded in Crashlytics as a
                    // non-fatal exception.
                    Toast.makeText(this, getString(R.string.can_t_find_tenant_id), Toast.LENGTH_SHORT)
                        .show()
                    FirebaseCrashlytics.getInstance()
                        .recordException(Exception("tenant id is null for unit " + unitId + ". User email " + User.getUser()?.email))
                }
            }
            else -> viewModel.submitName(name)
        }
    }

    private fun setupListeners() {
        // createKey reads the current fragment and name at click time, so each tap acts on the
        // preset shown at that moment.
        findViewById<Button>(ViewIds.bt_create_key).setOnClickListener { createKey() }

        val etName = findViewById<View>(ViewIds.et_name) as TextInputEditText
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // charSequence is the full string of et_name
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                //charSequence is the full string of et_name
            }

            // Re-checking after each edit keeps the button enabled only while the name has a
            // non-space character.
            override fun afterTextChanged(editable: Editable?) {
                //editable is the full string of et_name
                updateCreateButton()
            }
        })
    }

    private fun setupPresetButtons() {

        // Resolved once and captured by all five click listeners below.
        val activeColor = ContextCompat.getColor(this, R.color.bg_vk_preset_active)

        findViewById<LinearLayout>(ViewIds.ll_preset_custom).setOnClickListener {
            // The scroll is posted to the view's message queue so it runs after the current pass;
            // the custom preset scrolls the row back to x 0.
            findViewById<HorizontalScrollView>(ViewIds.scroll_view)?.post {
                findViewById<HorizontalScrollView>(ViewIds.scroll_view)?.scrollTo(0, 0)
            }
            // Each listener keeps the same order: swap the fragment, grey out every preset icon,
            // then tint the chosen one, so exactly one icon carries the active color.
            replaceFragment(customFragment)
            resetPresetColors()
            findViewById<ImageView>(ViewIds.bt_preset_custom)
                .setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
        }

        findViewById<LinearLayout>(ViewIds.ll_preset_recurring).setOnClickListener {
            replaceFragment(recurringFragment)
            resetPresetColors()
            findViewById<ImageView>(ViewIds.bt_preset_recurring)
                .setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
        }

        findViewById<LinearLayout>(ViewIds.ll_preset_business).setOnClickListener {
            replaceFragment(businessFragment)
            resetPresetColors()
            findViewById<ImageView>(ViewIds.bt_preset_business)
                .setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
        }

        findViewById<LinearLayout>(ViewIds.ll_preset_full_day).setOnClickListener {
            replaceFragment(fullDayFragment)
            resetPresetColors()
            findViewById<ImageView>(ViewIds.bt_preset_full_day)
                .setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
        }

        findViewById<LinearLayout>(ViewIds.ll_preset_one_time).setOnClickListener {
            findViewById<HorizontalScrollView>(ViewIds.scroll_view)?.post {
                findViewById<HorizontalScrollView>(ViewIds.scroll_view)?.let {
                    // Scrolls the row to the x position of the one-time item's right edge, or to 0
                    // if that view is not found.
                    it.scrollTo(findViewById<LinearLayout>(ViewIds.ll_preset_one_time)?.right ?: 0, 0)
                }
            }
            // The shared view model instance is shown as this preset's fragment.
            replaceFragment(viewModel)
            resetPresetColors()
            findViewById<ImageView>(ViewIds.bt_preset_one_time)
                .setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun setupTimeZone() {
        // finish() is requested when the selected unit has no time zone; the rest of this method
        // still runs, reading unitTimeZone only through safe calls.
        if (unitTimeZone == null) {
            Logger.g("GenerateKeyActivity", "panel time zone null")
            finish()
        }

        Logger.g("GenerateKeyActivity/onCreate:",
            "time zones, device: " + TimeZone.getDefault().displayName +
                    ", server: " + unitTimeZone?.displayName
        )

        val buildingTimeZone = User.getSelectedUnit()?.building?.timeZone
        // The building's time zone text is preferred. When it is null or empty, the unit time
        // zone's display name is shown instead, or an empty label if that is null too.
        val tz = if ((buildingTimeZone == null) || (buildingTimeZone == ""))
            unitTimeZone?.displayName ?: ""
        else
            buildingTimeZone
        findViewById<TextView>(ViewIds.tv_time_zone).text = tz
    }

    private fun resetPresetColors() {
        // Lookups use nullable types and safe calls, so a missing icon is skipped rather than
        // failing.
        val deactiveColor = ContextCompat.getColor(this, R.color.bg_vk_preset)
        findViewById<ImageView?>(ViewIds.bt_preset_custom)?.setColorFilter(
            deactiveColor,
            PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView?>(ViewIds.bt_preset_recurring)?.setColorFilter(
            deactiveColor,
            PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView?>(ViewIds.bt_preset_business)?.setColorFilter(
            deactiveColor,
            PorterDuff.Mode.SRC_IN)
        findViewById<ImageView?>(ViewIds.bt_preset_full_day)?.setColorFilter(
            deactiveColor,
            PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageView?>(ViewIds.bt_preset_one_time)?.setColorFilter(
            deactiveColor,
            PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * Called from every preset listener; the field set at the end is what createKey and
     * updateCreateButton read, so it has to be updated on each swap.
     */
    private fun replaceFragment(fragment: Fragment) {

        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.r(R.id.new_key_holder, fragment)
        ft.i()
        //keep a reference only when the fragment is a KeyChainFragment
        currentFragment = if (fragment is KeyChainFragment) {
            fragment
        } else null
    }

    fun updateCreateButton() {
        // Enabled only when a name is entered, the held KeyChainFragment does not report
        // isIncomplete, and the view model is not loading. With no KeyChainFragment held, the
        // incomplete check is false, so only the name and the loading state count. Example: the
        // name "A" with an incomplete preset leaves the button disabled.
        findViewById<Button>(ViewIds.bt_create_key)?.isEnabled =
            isNameEntered() &&
                    !(currentFragment?.isIncomplete() == true || viewModel.isLoading())
    }

    companion object {
        /**
         * Read each time it is used, so it follows the unit that is currently selected.
         */
        private val unitTimeZone get() = User.getSelectedUnit()?.timeZone
    }
}
