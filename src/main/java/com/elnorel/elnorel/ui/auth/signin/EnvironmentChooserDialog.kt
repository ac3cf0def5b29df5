/*
 * Shows a bottom sheet with three radio buttons for the account environment, checks the one saved
 * under "pref_environment" in the default shared preferences, and on a new pick saves it, tells
 * the listener and closes. onAttach loads the preferences before onViewCreated reads them. The
 * saved button is checked before the change listener is attached, so that first check does not
 * save or dismiss. onViewStateRestored sizes the sheet, and the binding lives from onCreateView to
 * onDestroy.
 */
package com.elnorel.elnorel.ui.auth.signin

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.preferences.AccountType
import logging3.AppLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ids.ViewIds
import databinding.EnvironmentChooserBinding
import prefs.PreferencesHelper

class EnvironmentChooserDialog(
    private val selectionListener: OnEnvironmentSelectedListener? = null
) : BottomSheetDialogFragment() {

    private var binding: EnvironmentChooserBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroy has cleared the
     * binding.
     */
    private val requireBinding get() = binding!!
    /**
     * Assigned in onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var defaultPrefs: SharedPreferences

    private fun configureBottomSheet() {
        val bottomSheet: FrameLayout? = dialog?.findViewById(R.id.design_bottom_sheet)

        if (bottomSheet != null) {
            val layoutParams: ViewGroup.LayoutParams = bottomSheet.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            AppLogger.warn(
                "AddGuestsBottomSheet",
                "problem expanding bottom sheet, can't find dialog's parent frame"
            )
        }

        // Throws ClassCastException, not a warning, if the dialog is missing or is not a
        // BottomSheetDialog.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheetBehavior = bottomSheetDialog.behavior
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED

        // With fit-to-contents off, the half-expanded state uses halfExpandedRatio, so the sheet
        // opens at 60% of the parent's height.
        bottomSheetBehavior.isFitToContents = false
        bottomSheetBehavior.halfExpandedRatio = 0.6f
        val displayMetrics = Resources.getSystem().displayMetrics
        // Leaves a gap of 5% of the screen height above the fully expanded sheet, e.g. 100 px on a
        // 2000 px tall display.
        val topOffset = (0.05 * displayMetrics.heightPixels).toInt()
        bottomSheetBehavior.expandedOffset = topOffset
        bottomSheetBehavior.isDraggable = true
    }

    private fun bindRadioListener() {
        requireBinding.radioGroup.setOnCheckedChangeListener(::onEnvironmentChecked)
    }

    /**
     * Any id other than the sandbox and test buttons maps to PROD, including -1, which RadioGroup
     * reports when the group is cleared.
     */
    private fun onEnvironmentChecked(radioGroup: RadioGroup?, id: Int) {
        val selectedEnvironment = when (id) {
            R.id.env_sandbox -> AccountType.SANDBOX
            R.id.env_test -> AccountType.TEST
            else -> AccountType.PROD
        }
        // Stored as the enum's string form; selectSavedEnvironment turns it back with
        // AccountType.parseType.
        val env: String? = selectedEnvironment.toString()
        PreferencesHelper.putString(defaultPrefs, "pref_environment", env)

        selectionListener?.onEnvironmentSelected(selectedEnvironment)

        // The sheet closes after each change, so each display yields at most one selection.
        dismiss()

    }

    private fun selectSavedEnvironment() {
        // With nothing saved, the default is PROD's string, so a first run checks the prod button.
        val envNameFromPrefs = defaultPrefs.getString(
            "pref_environment", AccountType.PROD.toString()
        )!!
        val accountType: AccountType? = AccountType.parseType(envNameFromPrefs)
        // A null result from parseType falls into else and checks the prod button.
        when (accountType) {
            AccountType.SANDBOX -> {
                requireBinding.radioGroup.findViewById<RadioButton>(ViewIds.envSandbox).isChecked =
                    true
            }
            AccountType.TEST -> {
                requireBinding.radioGroup.findViewById<RadioButton>(ViewIds.envTest).isChecked = true
            }
            else -> {
                requireBinding.radioGroup.findViewById<RadioButton>(ViewIds.envProd).isChecked = true
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val defaultPrefs: SharedPreferences = PreferencesHelper.getDefaultPreferences(context)
        this.defaultPrefs = defaultPrefs
    }

    /**
     * Rebuilt by the fragment manager (after a rotation or a process restart), the dialog has no
     * listener to tell, so it closes without showing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (selectionListener == null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = EnvironmentChooserBinding.inflate(inflater)
        requireBinding.lifecycleOwner = this.viewLifecycleOwner
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before bindRadioListener; otherwise restoring the saved choice would fire
        // onEnvironmentChecked and close the sheet at once.
        selectSavedEnvironment()
        bindRadioListener()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The dialog already exists at this point, so its bottom sheet frame and behavior can be
        // looked up.
        this.configureBottomSheet()
    }

    interface OnEnvironmentSelectedListener {
        fun onEnvironmentSelected(accountType: AccountType)
    }

    companion object {
        /**
         * The only path that supplies a listener; when the fragment manager rebuilds the dialog
         * without it, onCreate closes it.
         */
        fun create(listener: OnEnvironmentSelectedListener): EnvironmentChooserDialog {
            return EnvironmentChooserDialog(listener)
        }
    }
}
