/*
 * Runs a screen for setting an intercom PIN and a keypad PIN, prefilled from intent extras, and
 * returns the saved values to the caller as an activity result. The injected view model holds the
 * pin area, the PINs and their validity; the activity pushes typed or generated text into it and
 * redraws from its LiveData streams (generated PINs, strength checks, save result). A text edit
 * starts a strength check, whose result re-runs the save-button logic, which also copies valid
 * field text into the view model for the later save. Two pin areas decide which fields show and
 * what save needs: one PIN for all doors, or separate intercom and keypad PINs.
 */
package com.elnorel.elnorel.legacy.preferences.jaldafen.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import ids.ViewIds

import injection.DaggerManagePinComponent

import javax.inject.Inject

import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.keypad.onboarding.ui.TextChangeWatcher
import com.elnorel.elnorel.legacy.preferences.jaldafen.data.PinType
import com.elnorel.elnorel.legacy.preferences.jaldafen.viewmodel.ViewModel
import com.elnorel.elnorel.utils.ScreenAnalytics
import logging3.AppLogger
import com.elnorel.elnorel.utils.KeyboardUtils

/**
 * Ends with RESULT_OK and both PIN extras after a successful save, or RESULT_CANCELED with no data
 * from the toolbar's navigation button.
 */
class LorraDorActivity: BaseActivity() {

    companion object {
        /**
         * Each key is read as an input extra in initViews and written again as a result extra in
         * handlePinSaved.
         */
        const val KEY_PIN_INTERCOM = "KEY_PIN_INTERCOM"
        const val KEY_PIN_KEYPAD = "KEY_PIN_KEYPAD"

        // Pin area values: one PIN for all doors, or separate intercom and keypad PINs
        private const val PIN_AREA_ALL = 1
        private const val PIN_AREA_SINGLE = 2
    }

    /**
     * Cleared only when the selected unit already uses a unique PIN; then saving in the all-doors
     * area skips the confirmation dialog.
     */
    private var canChangeToSinglePin = true

    /**
     * Set by the Dagger component at the top of onCreate; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ViewModel
        @Inject set

    // Views looked up once and cached by id
    val viewCache: MutableMap<Int, View> = LinkedHashMap()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first, so viewModel is set before the observers, view setup and mode
        // logic below read it.
        val app = application as ElnoRelApplication
        val component = app.componentHolder
        DaggerManagePinComponent.factory().create(
            component.logger, component.scope, component.apiClient, component.urlProvider
        ).inject(this)

        super.onCreate(savedInstanceState)
        // The layout must be set before any vFindViewById call; a lookup made earlier returns null
        // and is not cached.
        setContentView(R.layout.manage_pin_activity)

        // Observers are registered before the view setup so generated PINs and strength results
        // always have a handler; updateSaveButton runs last so the enabled state reflects
        // prefilled PINs and the chosen area.
        observeViewModel()
        initViews()
        initPinMode()
        updateSaveButton()
        ScreenAnalytics.trackScreen(this, "Manage PINs")
    }

    private fun initPinMode() {
        val selectedUnit = User.getSelectedUnit()
        // Example: uniquePin set and pin null gives the all-doors mode with the mode choice hidden
        // and no way back to separate PINs; every other unit, including no selected unit, gets
        // separate PINs.
        if (selectedUnit?.uniquePin != null && selectedUnit.pin == null) {
            showUnitPinMode()
            (vFindViewById<RadioGroup>(ViewIds.pinModeGroup))?.visibility = View.GONE
            viewModel.setPinArea(PIN_AREA_ALL)
            canChangeToSinglePin = false
        } else {
            showSixDigitMode()
            (vFindViewById<RadioButton>(ViewIds.separatePinsRadio))?.isChecked = true
        }
    }

    private fun initViews() {
        // Prefilled PINs are trusted as valid and shown as strong without a check; the text
        // watcher is attached further down, so this setText starts no strength check. The !!
        // throws if the layout lacks the input.
        intent.getStringExtra(KEY_PIN_INTERCOM)?.let {
            vFindViewById<EditText>(ViewIds.intercomPinInput)!!.setText(viewModel.formatPin(it))
            viewModel.setIntercomPinValid(true)
            applyPinStrength(
                vFindViewById<LinearLayout>(ViewIds.intercomPinStrengthLayout),
                vFindViewById<ImageView>(ViewIds.intercomPinStrengthIcon),
                vFindViewById<TextView>(ViewIds.intercomPinStrengthText),
                true
            )
        }

        intent.getStringExtra(KEY_PIN_KEYPAD)?.let {
            vFindViewById<EditText>(ViewIds.keypadPinInput)!!.setText(viewModel.formatPin(it))
            viewModel.setKeypadPinValid(true)
            applyPinStrength(
                vFindViewById<LinearLayout>(ViewIds.keypadPinStrengthLayout),
                vFindViewById<ImageView>(ViewIds.keypadPinStrengthIcon),
                vFindViewById<TextView>(ViewIds.keypadPinStrengthText),
                true
            )
        }

        // Leaves without saving, even if fields were edited.
        vFindViewById<Toolbar>(ViewIds.toolbar)?.setNavigationOnClickListener {
            setResult(Activity.RESULT_CANCELED, null)
            finish() }

        // Only the checked event switches the mode; the callback for the radio button being
        // unchecked is ignored.
        vFindViewById<RadioButton>(ViewIds.separatePinsRadio)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showSixDigitMode()
            }
        }

        vFindViewById<RadioButton>(ViewIds.unitPinRadio)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showUnitPinMode()
            }
        }
        // An empty field hides its strength row; any other text shows it and asks the view model
        // for a check, whose result comes back through bindIntercomStrength.
        vFindViewById<EditText>(ViewIds.intercomPinInput)?.addTextChangedListener(TextChangeWatcher(vFindViewById<EditText>(ViewIds.intercomPinInput)) {
            if (it.isEmpty()) {
                (vFindViewById<LinearLayout>(ViewIds.intercomPinStrengthLayout))?.visibility = View.GONE
            } else {
                (vFindViewById<LinearLayout>(ViewIds.intercomPinStrengthLayout))?.visibility = View.VISIBLE
                viewModel.checkIntercomPinStrength(vFindViewById<EditText>(ViewIds.intercomPinInput)!!.text.toString())
            }
        })
        // Same flow as the intercom field, with the result coming back through bindKeypadStrength.
        vFindViewById<EditText>(ViewIds.keypadPinInput)?.addTextChangedListener(TextChangeWatcher(vFindViewById<EditText>(ViewIds.keypadPinInput)) {
            if (it.isEmpty()) {
                (vFindViewById<LinearLayout>(ViewIds.keypadPinStrengthLayout))?.visibility = View.GONE
            } else {
                (vFindViewById<LinearLayout>(ViewIds.keypadPinStrengthLayout))?.visibility = View.VISIBLE
                viewModel.checkKeypadPinStrength(vFindViewById<EditText>(ViewIds.keypadPinInput)!!.text.toString())
            }
        })
        vFindViewById<TextView>(ViewIds.generateKeypadPinButton)?.setOnClickListener {
            // The pin type is set before generating: six digits for the keypad, four for the
            // intercom. The result arrives through generatedKeypadPin, and writing it into the
            // field fires the watcher, which starts a strength check.
            viewModel.setPinType(PinType.SIX_DIGIT)
            viewModel.generateKeypadPin()
        }
        vFindViewById<TextView>(ViewIds.generateIntercomPinButton)?.setOnClickListener {
            viewModel.setPinType(PinType.FOUR_DIGIT)
            viewModel.generateIntercomPin()
        }
        vFindViewById<Button>(ViewIds.saveButton)?.setOnClickListener {
            // Pin area values other than the two known ones make the button do nothing.
            when (viewModel.getPinArea()) {
                PIN_AREA_ALL -> {
                    // Moving to one PIN for all doors asks for confirmation in a dialog that
                    // cannot be dismissed by tapping outside; the PINs are saved only on confirm.
                    if (canChangeToSinglePin) {
                        AlertDialog.Builder(this)
                            .setTitle(getString(R.string.manage_pin_activity_change_to_single_pin))
                            .setMessage(getString(R.string.manage_pin_activity_this_action_can_not_be_undone))
                            .setPositiveButton(getString(R.string.manage_pin_activity_confirm)) { dialog, _ ->
                                viewModel.savePins()
                                dialog.dismiss()
                            }
                            .setNegativeButton(getString(R.string.manage_pin_activity_cancel)) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .setCancelable(false)
                            .show()
                    } else {
                        // The unit is already on a unique PIN, so there is nothing to confirm.
                        viewModel.savePins()
                    }
                }
                PIN_AREA_SINGLE -> {
                    viewModel.savePins()
                }
            }
        }
    }

    private fun showSixDigitMode() {
        // The pin area is set before updateSaveButton because that method branches on it.
        setPinViewsVisibility(View.VISIBLE)
        viewModel.setPinArea(PIN_AREA_SINGLE)
        (vFindViewById<TextView>(ViewIds.keypadPinTitle))?.text = getString(R.string.manage_pin_activity_keypad_pin_6_digit)
        updateSaveButton()
        (vFindViewById<TextView>(ViewIds.descriptionText))?.setText(R.string.manage_pin_activity_description)
    }

    private fun showUnitPinMode() {
        // Hides the intercom field; the keypad field is retitled as the PIN for all doors and is
        // the only PIN save needs.
        setPinViewsVisibility(View.GONE)
        viewModel.setPinArea(PIN_AREA_ALL)
        (vFindViewById<TextView>(ViewIds.keypadPinTitle))?.text = getString(R.string.manage_pin_activity_pin_all_doors)
        updateSaveButton()
        (vFindViewById<TextView>(ViewIds.descriptionText))?.setText(R.string.manage_pin_activity_description_on_united_pin)
    }

    private fun observeViewModel() {
        // Each observer is tied to this activity's lifecycle, so updates stop once it is
        // destroyed.
        viewModel.saveResult().observe(this, { resource -> handlePinSaved(resource) })

        viewModel.generatedIntercomPin().observe(this, { resource -> bindIntercomPin(resource) })

        viewModel.generatedKeypadPin().observe(this, { resource -> bindKeypadPin(resource) })

        viewModel.keypadPinStrength().observe(this, { resource -> bindKeypadStrength(resource) })

        viewModel.intercomPinStrength().observe(this, { resource -> bindIntercomStrength(resource) })
    }

    private fun bindIntercomPin(resource: Resource<*>) {
        when (resource.status) {
            // Null data sets a null text and clears the field; otherwise the formatted PIN is
            // shown, focused, with the cursor placed after the last character.
            Resource.Status.SUCCESS -> {
                (vFindViewById<ProgressBar>(ViewIds.intercomPinProgress))?.visibility = View.GONE
                val password = resource.data as String?
                (vFindViewById<EditText>(ViewIds.intercomPinInput))?.setText(
                    password?.let { viewModel.formatPin(it) }
                )
                vFindViewById<EditText>(ViewIds.intercomPinInput)?.requestFocus()
                vFindViewById<EditText>(ViewIds.intercomPinInput)?.setSelection(
                    vFindViewById<EditText>(ViewIds.intercomPinInput)?.text?.length ?: 0
                )
            }
            Resource.Status.LOADING -> {
                (vFindViewById<ProgressBar>(ViewIds.intercomPinProgress))?.visibility = View.VISIBLE
            }
            else -> {
                (vFindViewById<ProgressBar>(ViewIds.intercomPinProgress))?.visibility = View.GONE
                Toast.makeText(this, R.string.sign_in_fragment_something_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun bindKeypadPin(resource: Resource<*>) {
        when (resource.status) {
            // Mirrors bindIntercomPin for the keypad field and its spinner.
            Resource.Status.SUCCESS -> {
                (vFindViewById<ProgressBar>(ViewIds.keypadPinProgress))?.visibility = View.GONE
                val password = resource.data as String?
                (vFindViewById<EditText>(ViewIds.keypadPinInput))?.setText(
                    password?.let { viewModel.formatPin(it) }
                )
                (vFindViewById<EditText>(ViewIds.keypadPinInput))?.requestFocus()
                (vFindViewById<EditText>(ViewIds.keypadPinInput))?.setSelection(
                    vFindViewById<EditText>(ViewIds.keypadPinInput)?.text?.length ?: 0
                )
            }
            Resource.Status.LOADING -> {
                (vFindViewById<ProgressBar>(ViewIds.keypadPinProgress))?.visibility = View.VISIBLE
            }
            else -> {
                (vFindViewById<ProgressBar>(ViewIds.keypadPinProgress))?.visibility = View.GONE
                Toast.makeText(this, R.string.sign_in_fragment_something_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun bindKeypadStrength(resource: Resource<*>) {
        when (resource.status) {
            // Null or missing data counts as a weak PIN. The spinner is shared with PIN
            // generation, so either flow can hide it.
            Resource.Status.SUCCESS -> {
                (vFindViewById<ProgressBar>(ViewIds.keypadPinProgress))?.visibility = View.GONE
                applyPinStrength(
                    vFindViewById<LinearLayout>(ViewIds.keypadPinStrengthLayout),
                    vFindViewById<ImageView>(ViewIds.keypadPinStrengthIcon),
                    vFindViewById<TextView>(ViewIds.keypadPinStrengthText),
                    resource.data as Boolean? ?: false
                )
                vFindViewById<LinearLayout>(ViewIds.keypadPinStrengthLayout)?.visibility = View.VISIBLE
                updateSaveButton()
            }
            Resource.Status.LOADING -> {
                (vFindViewById<ProgressBar>(ViewIds.keypadPinProgress))?.visibility = View.VISIBLE
                // INVISIBLE keeps the row's space while checking, so the layout does not jump when
                // the result shows it again.
                vFindViewById<LinearLayout>(ViewIds.keypadPinStrengthLayout)?.visibility = View.INVISIBLE
            }
            else -> {
                (vFindViewById<ProgressBar>(ViewIds.keypadPinProgress))?.visibility = View.GONE
                Toast.makeText(this, R.string.sign_in_fragment_something_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Mirrors bindKeypadStrength for the intercom field.
     */
    private fun bindIntercomStrength(resource: Resource<*>) {
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                (vFindViewById<ProgressBar>(ViewIds.intercomPinProgress))?.visibility = View.GONE
                applyPinStrength(
                    vFindViewById<LinearLayout>(ViewIds.intercomPinStrengthLayout),
                    vFindViewById<ImageView>(ViewIds.intercomPinStrengthIcon),
                    vFindViewById<TextView>(ViewIds.intercomPinStrengthText),
                    resource.data as Boolean? ?: false
                )
                vFindViewById<LinearLayout>(ViewIds.intercomPinStrengthLayout)?.visibility = View.VISIBLE
                updateSaveButton()
            }
            Resource.Status.LOADING -> {
                (vFindViewById<ProgressBar>(ViewIds.intercomPinProgress))?.visibility = View.VISIBLE
                vFindViewById<LinearLayout>(ViewIds.intercomPinStrengthLayout)?.visibility = View.INVISIBLE
            }
            else -> {
                (vFindViewById<ProgressBar>(ViewIds.intercomPinProgress))?.visibility = View.GONE
                Toast.makeText(this, R.string.sign_in_fragment_something_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun handlePinSaved(resource: Resource<*>) {
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                // These values are the ones updateSaveButton last copied from the fields,
                // normalized before returning; a PIN that was never set goes back as a null extra.
                val intercomPin: String? = viewModel.getIntercomPin()
                val keypadPin: String? = viewModel.getKeypadPin()
                val data = Intent()
                data.putExtra(KEY_PIN_INTERCOM, intercomPin?.let { KeyboardUtils.normalizePin(it) })
                data.putExtra(KEY_PIN_KEYPAD, keypadPin?.let { KeyboardUtils.normalizePin(it) })
                setResult(Activity.RESULT_OK, data)
                finish()
            }
            Resource.Status.ERROR -> {
                // On error the screen stays open so the user can retry; LOADING and other statuses
                // change nothing.
                AppLogger.d("LorraDorActivity", resource.error)
                Toast.makeText(this, getString(R.string.sign_in_fragment_something_went_wrong), Toast.LENGTH_SHORT).show()
            }
            else -> {
            }
        }
    }

    /**
     * Besides enabling the button, this copies each field whose PIN is valid into the view model,
     * and savePins depends on that copy. Example: separate PINs with a valid intercom and an
     * invalid keypad store the intercom text but leave save disabled.
     */
    private fun updateSaveButton() {
        val intercom = viewModel.isIntercomPinValid()
        var keypad = viewModel.isKeypadPinValid()
        when (viewModel.getPinArea()) {
            PIN_AREA_SINGLE -> {
                if (intercom) {
                    viewModel.setIntercomPin((vFindViewById<EditText>(ViewIds.intercomPinInput))!!.text.toString())
                }
                if (keypad) {
                    viewModel.setKeypadPin((vFindViewById<EditText>(ViewIds.keypadPinInput))!!.text.toString())
                }
                // With separate PINs, both must be valid to enable save.
                keypad =
                    if (intercom && keypad) true
                    else false
            }
            PIN_AREA_ALL -> {
                // With one PIN for all doors, only the keypad PIN matters and intercom validity is
                // ignored.
                if (keypad) {
                    viewModel.setKeypadPin((vFindViewById<EditText>(ViewIds.keypadPinInput))!!.text.toString())
                }
            }
            else -> keypad = false
        }
        (vFindViewById<Button>(ViewIds.saveButton))?.isEnabled = keypad
    }

    private fun setPinViewsVisibility(visibility: Int) {
        // The !! calls throw if any of these views is missing from the layout.
        vFindViewById<TextView>(ViewIds.intercomPinTitle)!!.visibility = visibility
        vFindViewById<EditText>(ViewIds.intercomPinInput)!!.visibility = visibility
        vFindViewById<TextView>(ViewIds.generateIntercomPinButton)!!.visibility = visibility
        vFindViewById<TextView>(ViewIds.intercomPinHint)!!.visibility = visibility
        // The spinner and strength row are only force-hidden; on showing they keep whatever state
        // the watcher and observers last gave them.
        if (visibility == View.GONE) {
            vFindViewById<ProgressBar>(ViewIds.intercomPinProgress)!!.visibility = visibility
            vFindViewById<LinearLayout>(ViewIds.intercomPinStrengthLayout)!!.visibility = visibility
        }
    }

    /**
     * Each view may be null and is then skipped, so a missing view never throws here.
     */
    private fun applyPinStrength(linearLayout: LinearLayout?, imageView: ImageView?, textView: TextView?, isStrong: Boolean) {
        if (isStrong) {
            linearLayout?.setBackground(ContextCompat.getDrawable(this, R.drawable.pin_check_strong))
            imageView?.setImageResource(R.drawable.ic_pin_strong)
            textView?.setText(R.string.manage_pin_activity_this_pin_is_valid)
        } else {
            linearLayout?.setBackground(ContextCompat.getDrawable(this, R.drawable.pin_check_weak))
            imageView?.setImageResource(R.drawable.ic_pin_weak)
            textView?.setText(R.string.manage_pin_activity_this_pin_is_not_strong)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> vFindViewById(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }
}
