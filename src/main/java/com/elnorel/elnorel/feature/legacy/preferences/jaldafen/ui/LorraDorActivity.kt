/*
 * Screen where the user sets door PINs for the current tenant: either a separate intercom PIN and
 * six-digit keypad PIN, or one PIN for all doors. onCreate hands the tenant to the view model,
 * registers observers, wires listeners and then picks the mode from whether the tenant already has
 * a pinCode. Typing or requesting a random PIN starts a uniqueness check in the view model. Its
 * result comes back through an observer into the strength indicator and the save-button state. The
 * view model's pinOption (2 separate, 1 united) is shared by the mode switchers, updateSaveButton
 * and the save click, and a successful save returns the PINs without spaces to the caller.
 */
package com.elnorel.elnorel.feature.legacy.preferences.jaldafen.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import app.databinding.LorraDorActivityBinding
import app.support.Logger2
import app.support.TenantHolder
import app.support.removeSpaces
import keypad.SixDigitPinFormatter

import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.PinType
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.viewmodel.ViewModel
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.analytics.ScreenId

import org.koin.androidx.viewmodel.ext.android.viewModel

class LorraDorActivity : BaseActivity(ScreenId.MANAGE_PINS) {

    /**
     * Set in onCreate and cleared in onDestroy. Every access uses !!, so any callback that runs
     * after onDestroy would throw.
     */
    private var binding: LorraDorActivityBinding? = null
    /**
     * Taken from TenantHolder in onCreate and may stay null, in which case the screen starts in
     * separate mode.
     */
    private var tenant: BmxTenant? = null
    /**
     * Becomes false when the tenant already has a united pin. In that case saving skips the
     * cannot-be-undone confirmation.
     */
    private var canUndoUnitedPin = true

    private val viewModel by viewModel<ViewModel>()

    /**
     * Toggles only the intercom row. On VISIBLE, the progress bar and check row are left alone
     * because typing and the check results drive them; showing them here would reveal an empty
     * indicator.
     */
    private fun setPinFieldsVisibility(visibility: Int) {
        binding!!.tvPinIntercomLabel.visibility = visibility
        binding!!.etPinIntercom.visibility = visibility
        binding!!.tvRandomIntercomPin.visibility = visibility
        binding!!.tvAtLeastIntercom.visibility = visibility
        if (visibility == View.GONE) {
            binding!!.progressBarIntercom.visibility = visibility
            binding!!.llPinIntercomCheck.visibility = visibility
        }
    }

    /**
     * Reads the validity flags from the view model and copies the field text into it only when
     * that PIN is valid, so the stored PIN is always the last valid text. For example, in mode 2
     * with the keypad valid and the intercom not, the six-digit PIN is stored and Save stays
     * disabled. Any pinOption other than 1 or 2 disables Save.
     */
    private fun updateSaveButton() {
        var enableButton: Boolean
        val isValid6 = viewModel.isSixDigitValid
        val isValid4 = viewModel.isFourDigitValid
        when (viewModel.pinOption) {
            // separate intercom and keypad pins
            2 -> {
                if (isValid4) {
                    // The text still holds the formatter's spaces; they are stripped only when the
                    // result is returned.
                    viewModel.setFourDigitPin(binding!!.etPinIntercom.text.toString())
                }
                if (isValid6) {
                    viewModel.setSixDigitPin(binding!!.etPinKeypad.text.toString())
                }
                enableButton = isValid4 && isValid6
            }
            // one pin for all doors
            1 -> {
                if (isValid6) {
                    viewModel.setSixDigitPin(binding!!.etPinKeypad.text.toString())
                }
                enableButton = isValid6
            }
            else -> {
                enableButton = false
            }
        }
        binding!!.btSave.isEnabled = enableButton
    }

    /**
     * The views are nullable, and a null view is simply skipped. isValid picks the strong or weak
     * background, icon and message together.
     */
    private fun updateStrengthIndicator(
        pinCheckView: LinearLayout?,
        img: ImageView?,
        description: TextView?,
        isValid: Boolean
    ) {
        if (isValid) {
            pinCheckView?.background =
                ContextCompat.getDrawable(this, R.drawable.pin_check_strong)
            img?.setImageResource(R.drawable.ic_pin_strong)
            description?.setText(R.string.manage_pin_activity_this_pin_is_valid)

        } else {
            pinCheckView?.background = ContextCompat.getDrawable(this, R.drawable.pin_check_weak)
            img?.setImageResource(R.drawable.ic_pin_weak)
            description?.setText(R.string.manage_pin_activity_this_pin_is_not_strong)
        }
    }

    /**
     * An existing tenant pinCode locks the screen into united mode. The choice is hidden and no
     * confirmation is shown later. With no tenant or an empty pinCode, separate mode is used.
     */
    private fun initPinMode() {
        val pinKeypad = tenant?.pinCode ?: ""

        if (pinKeypad.isNotEmpty()) {
            showUnitedPinMode()
            // hide options in case of united pins
            binding!!.radioGroup.visibility = View.GONE
            viewModel.pinOption = 1
            canUndoUnitedPin = false
        } else {
            showSeparatePinMode()
            // Checking the radio also fires its listener, so showSeparatePinMode runs a second
            // time with the same effect.
            binding!!.radioSeparate.isChecked = true
        }
    }

    private fun setupViews() {
        // PINs passed in by the caller are shown formatted and marked valid without a uniqueness
        // check. The text watchers are registered further down, so these setText calls do not
        // start a check.
        intent.getStringExtra("KEY_PIN_INTERCOM")?.let {
            binding!!.etPinIntercom.setText(viewModel.formatPinWithSpaces(it))
            viewModel.setFourDigitValid(true)
            updateStrengthIndicator(
                binding!!.llPinIntercomCheck,
                binding!!.ivPinIntercomCheck,
                binding!!.tvPinIntercomCheck,
                true
            )
        }

        intent.getStringExtra("KEY_PIN_KEYPAD")?.let {
            binding!!.etPinKeypad.setText(viewModel.formatPinWithSpaces(it))
            viewModel.setSixDigitValid(true)
            updateStrengthIndicator(
                binding!!.llPinKeypadCheck,
                binding!!.ivPinKeypadCheck,
                binding!!.tvPinKeypadCheck,
                true
            )
        }

        binding!!.toolbar.setNavigationOnClickListener {
            // Leaving with the back arrow returns RESULT_CANCELED and no data.
            setResult(RESULT_CANCELED, null)
            finish()
        }

        binding!!.radioSeparate.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                showSeparatePinMode()
            }
        }

        binding!!.radioUnited.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                showUnitedPinMode()
            }
        }

        // An empty value hides the check row. Otherwise the row is shown and the view model checks
        // the full field text, and the answer arrives in the fourDigitState observer.
        binding!!.etPinIntercom.addTextChangedListener(SixDigitPinFormatter(binding!!.etPinIntercom) {
            if (it.isEmpty()) {
                binding!!.llPinIntercomCheck.visibility = View.GONE
            } else {
                binding!!.llPinIntercomCheck.visibility = View.VISIBLE
                viewModel.checkFourDigitPinUnique(
                    binding!!.etPinIntercom.text.toString()
                )
            }
        })

        // Same flow for the keypad field, with the answer arriving in sixDigitState.
        binding!!.etPinKeypad.addTextChangedListener(SixDigitPinFormatter(binding!!.etPinKeypad) {
            if (it.isEmpty()) {
                binding!!.llPinKeypadCheck.visibility = View.GONE
            } else {
                binding!!.llPinKeypadCheck.visibility = View.VISIBLE
                viewModel.checkSixDigitPinUnique(
                    binding!!.etPinKeypad.text.toString()
                )
            }
        })

        // The generated PIN arrives in the randomSixDigit observer. Setting it as text fires the
        // watcher above, so it is checked like typed input.
        binding!!.tvRandomKeypadPin.setOnClickListener {
            viewModel.logRandomPinRequest(PinType.SIX_DIGIT)
            viewModel.requestRandomSixDigitPin()
        }

        binding!!.tvRandomIntercomPin.setOnClickListener {
            viewModel.logRandomPinRequest(PinType.FOUR_DIGIT)
            viewModel.requestRandomFourDigitPin()
        }

        // Separate mode saves directly. United mode asks for confirmation only when switching from
        // separate PINs, because that change cannot be undone. The outcome is handled by the
        // savePins observer.
        binding!!.btSave.setOnClickListener {
            when (viewModel.pinOption) {
                2 -> viewModel.savePins()
                1 -> {
                    if (canUndoUnitedPin) {
                        AlertDialog.Builder(this)
                            .setTitle(getString(R.string.manage_pin_activity_change_to_single_pin))
                            .setMessage(getString(R.string.manage_pin_activity_this_action_can_not_be_undone))
                            .setPositiveButton(getString(R.string.manage_pin_activity_confirm)) { dialog: DialogInterface, _: Int ->
                                viewModel.savePins()
                                dialog.dismiss()
                            }
                            .setNegativeButton(getString(R.string.manage_pin_activity_cancel)) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                            .setCancelable(false)
                            .show()
                    } else {
                        viewModel.savePins()
                    }
                }
            }
        }
    }

    /**
     * Also re-evaluates Save, since separate mode needs both PINs valid.
     */
    private fun showSeparatePinMode() {
        setPinFieldsVisibility(View.VISIBLE)
        viewModel.pinOption = 2
        binding!!.tvPinKeypadLabel.text =
            getString(R.string.manage_pin_activity_keypad_pin_6_digit)
        updateSaveButton()
        binding!!.tvDescription.setText(R.string.manage_pin_activity_description)
    }

    /**
     * Hides the intercom row and re-evaluates Save, which in this mode depends only on the
     * six-digit PIN.
     */
    private fun showUnitedPinMode() {
        setPinFieldsVisibility(View.GONE)
        viewModel.pinOption = 1
        binding!!.tvPinKeypadLabel.text =
            getString(R.string.manage_pin_activity_pin_all_doors)
        updateSaveButton()
        binding!!.tvDescription.setText(R.string.manage_pin_activity_description_on_united_pin)
    }

    private fun observeViewModel() {
        // On success, both PINs go back to the caller without spaces; a PIN the view model never
        // received is returned as a null extra. LOADING and other states are ignored here.
        viewModel.savePins.observe(this) {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    Intent().apply {
                        putExtra(
                            "KEY_PIN_INTERCOM",
                            viewModel.fourDigitPin?.removeSpaces()

                        )
                        putExtra(
                            "KEY_PIN_KEYPAD",
                            viewModel.sixDigitPin?.removeSpaces()
                        )
                        setResult(RESULT_OK, this)
                        finish()
                    }
                }

                Resource.Status.ERROR -> {
                    // The error is logged and shown as a generic toast, and the screen stays open
                    // so the user can retry.
                    Logger2.error("LorraDorActivity", it.message)
                    Toast.makeText(
                        this, getString(R.string.sign_in_fragment_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                else -> {
                }
            }
        }
        viewModel.randomFourDigit.observe(this) {
            when (it.status) {
                Resource.Status.LOADING -> binding!!.progressBarIntercom.visibility = View.VISIBLE
                Resource.Status.SUCCESS -> {
                    binding!!.progressBarIntercom.visibility = View.GONE
                    // Null data leaves the field empty. Otherwise the formatted PIN is set, which
                    // triggers the watcher's uniqueness check, and the cursor moves to the end.
                    val pin = it.data?.let { v -> viewModel.formatPinWithSpaces(v) }
                    binding!!.etPinIntercom.setText(pin)
                    binding!!.etPinIntercom.requestFocus()
                    binding!!.etPinIntercom.setSelection(binding!!.etPinIntercom.text?.length ?: 0)
                }

                else -> {
                    binding!!.progressBarIntercom.visibility = View.GONE
                    Toast.makeText(
                        this, R.string.sign_in_fragment_something_went_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        viewModel.randomSixDigit.observe(this) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    binding!!.progressBarKeypad.visibility = View.VISIBLE
                }

                Resource.Status.SUCCESS -> {
                    binding!!.progressBarKeypad.visibility = View.GONE
                    val pin = it.data?.let { v -> viewModel.formatPinWithSpaces(v) }
                    binding!!.etPinKeypad.setText(pin)
                    binding!!.etPinKeypad.requestFocus()
                    binding!!.etPinKeypad.setSelection(binding!!.etPinKeypad.text?.length ?: 0)
                }

                else -> {
                    binding!!.progressBarKeypad.visibility = View.GONE
                    Toast.makeText(
                        this, R.string.sign_in_fragment_something_went_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // LOADING makes the check row INVISIBLE rather than GONE, so it keeps its space while the
        // spinner runs.
        viewModel.sixDigitState.observe(this) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    binding!!.progressBarKeypad.visibility = View.VISIBLE
                    binding!!.llPinKeypadCheck.visibility = View.INVISIBLE
                }

                Resource.Status.SUCCESS -> {
                    binding!!.progressBarKeypad.visibility = View.GONE
                    // A null result counts as not valid. Save is re-evaluated right after, so the
                    // button follows the latest check.
                    updateStrengthIndicator(
                        binding!!.llPinKeypadCheck,
                        binding!!.ivPinKeypadCheck,
                        binding!!.tvPinKeypadCheck,
                        it.data ?: false
                    )
                    binding!!.llPinKeypadCheck.visibility = View.VISIBLE
                    updateSaveButton()
                }

                else -> {
                    // A failed check only hides the spinner. The check row stays INVISIBLE and
                    // Save keeps its earlier state.
                    binding!!.progressBarKeypad.visibility = View.GONE
                    Toast.makeText(
                        this, R.string.sign_in_fragment_something_went_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // Mirrors the six-digit observer for the intercom PIN.
        viewModel.fourDigitState.observe(this) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    binding!!.progressBarIntercom.visibility = View.VISIBLE
                    binding!!.llPinIntercomCheck.visibility = View.INVISIBLE
                }

                Resource.Status.SUCCESS -> {
                    binding!!.progressBarIntercom.visibility = View.GONE
                    updateStrengthIndicator(
                        binding!!.llPinIntercomCheck,
                        binding!!.ivPinIntercomCheck,
                        binding!!.tvPinIntercomCheck,
                        it.data ?: false
                    )
                    binding!!.llPinIntercomCheck.visibility = View.VISIBLE
                    updateSaveButton()
                }

                else -> {
                    binding!!.progressBarIntercom.visibility = View.GONE
                    Toast.makeText(
                        this, R.string.sign_in_fragment_something_went_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = LorraDorActivityBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setContentView(binding!!.root)
        tenant = TenantHolder.currentTenant

        // Without a tenant the view model is never given one.
        tenant?.let { viewModel.setTenant(it) }

        // Observers are registered first so no result is missed. Views are wired before
        // initPinMode, so the radio listeners exist when it checks radioSeparate, and the final
        // updateSaveButton sets Save for the chosen mode.
        observeViewModel()
        setupViews()
        initPinMode()
        updateSaveButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the binding releases the view hierarchy when the activity is destroyed.
        binding = null
    }

    companion object
}
