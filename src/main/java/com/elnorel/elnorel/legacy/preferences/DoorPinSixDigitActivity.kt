/*
 * Screen for viewing, generating and setting a six-digit door PIN for the selected unit. onCreate
 * fetches the current PIN and shows it as three space-separated pairs, and a text watcher keeps
 * typed input in that same "12 34 56" shape. onResume wires the buttons: generate asks the server
 * for a new PIN, and submit strips the spaces and sends six characters under the tenant id matched
 * to the selected unit. The shared progressDialog field is written by showLoadingDialog and read
 * by dismissLoadingDialog, so a show must come before a dismiss; submitPin and loadCurrentPin use
 * their own local dialogs instead.
 */
package com.elnorel.elnorel.legacy.preferences

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.Toast

import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.APIUnit
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.PanelPinApi
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.SixDigitPin
import com.elnorel.elnorel.api.SixDigitPinChangeResponse
import com.elnorel.elnorel.api.Unit
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.utils.KeyboardUtils
import com.elnorel.elnorel.utils.Logger2
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.regex.Pattern

import moe.banana.jsonapi2.ResourceIdentifier

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import views.ViewIds

class DoorPinSixDigitActivity : BaseActivity() {
    private var pinLayout: TextInputLayout? = null
    private var pinEditText: TextInputEditText? = null

    private var unit: Unit? = null
    /**
     * Set while afterTextChanged rewrites the field, so the setText calls it makes re-enter the
     * watcher and return at once instead of recursing.
     */
    private var formatting = false
    /**
     * Set by beforeTextChanged when characters are removed (count > after), so backspace can
     * delete spaces without the watcher putting them back.
     */
    private var deleting = false

    /**
     * Replaced on every showLoadingDialog call, so dismissLoadingDialog always acts on the most
     * recently shown dialog.
     */
    private lateinit var progressDialog: ProgressDialog

    private val logTag = "Preference/DoorPinSixDigitActivity"

    /**
     * Sends the typed PIN as the selected tenant's custom code; only the length is checked here,
     * and any other rule is left to the server's 400 response.
     */
    private fun submitCustomPin() {
        // Spaces come from the watcher's pair grouping, so "12 34 56" becomes "123456" before the
        // length check.
        var pin = findViewById<TextInputEditText>(ViewIds.etPin).text.toString()
                .replace(" ", "")
        if (pin.length != 6) {
            Toast.makeText(this, R.string.door_pin_six_digit_pin_error_short_pin, Toast.LENGTH_SHORT).show()
            return;
        }
        val pinObj = SixDigitPin()
        // With no selected unit this falls back to an empty id, which then matches only tenants
        // whose unitId is also empty.
        val unitId = User.selectedUnit?.id ?: ""

        var tenantId = ""
        // lastOrNull means that if several tenants share the unit id, the one listed last wins.
        val currentTenant: ResourceIdentifier? =
            User.user?.tenants?.lastOrNull { it?.unitId == unitId }
        if (currentTenant != null) {
            tenantId = currentTenant.id ?: ""
        } else {
            //App issue - Can't find tenant id
            val errorMessage = getString(R.string.can_t_find_tenant_id)
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()

            FirebaseCrashlytics.getInstance()
                .recordException(Exception( "tenant id is null for unit ${unitId}."))

            return
        }

        pinObj.id = tenantId
        pinObj.code = pin

        // Shown only after the tenant check passes, so the early returns above never leave a
        // dialog open.
        showLoadingDialog()
        RetrofitSingleton.getRetrofitPublicApi().create<PanelPinApi>(PanelPinApi::class.java)
                .setCustomSixDigitPin(pinObj)
                .enqueue(object : Callback<Void> {
                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        Logger2.info("Preference/setCustomPin", "Server code " + response.code())
                        dismissLoadingDialog()
                        if (response.isSuccessful) {
                            ElnoRelApplication.getAnalytics()
                                .logEvent("account_pin_custom", null)

                            val keyboardView = findViewById<TextInputEditText>(ViewIds.etPin)

                            if (keyboardView != null) {
                                KeyboardUtils.hideKeyboard(keyboardView)
                            }

                            val title = getString(R.string.door_pin_six_digit_pin_set_custom_success_title)
                            val message = getString(R.string.door_pin_six_digit_pin_set_custom_success_description)

                            val dialog = PinCustomDialogFragment()
                                    .configure(title, message)
                            // commitAllowingStateLoss lets the dialog be added even if the
                            // response arrives after the activity has saved its state.
                            supportFragmentManager.beginTransaction()
                                    .add(dialog, "dialog")
                                    .commitAllowingStateLoss()
                        } else {

                            // A 400 is treated as a weak PIN and gets its own dialog; every other
                            // error code is only logged, with no message to the user.
                            if (response.code() == 400) {
                                val title = getString(R.string.door_pin_six_digit_pin_weak_pin_title)
                                val message = getString(R.string.door_pin_six_digit_pin_weak_pin_description)

                                val dialog = PinCustomDialogFragment()
                                        .configure(title, message)
                                supportFragmentManager.beginTransaction()
                                        .add(dialog, "dialog")
                                        .commitAllowingStateLoss()
                            }

                            Logger2.error("Preference/setCustomPin", "Error ", Utils.getConvertedError(response))
                        }
                    }

                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        Logger2.info("Preference/setCustomPin", "onFailure " + t.message)
                        dismissLoadingDialog()
                    }
                })
    }

    private fun showLoadingDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.account_preferences_loading))
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    /**
     * Older four-or-more character PIN path: it PATCHes the unit's pin attribute as a multipart
     * field and, on success, stores the PIN locally and closes the screen with RESULT_OK.
     */
    private fun submitPin() {
        if (pinEditText!!.length() < 4) {
            if (null != pinLayout) {
                pinLayout!!.setError(getString(R.string.door_pin_activity_invalid_value))
            }
        } else {
            // This local dialog shadows the progressDialog field, so dismissLoadingDialog never
            // touches it.
            val progressDialog = ProgressDialog(this)
            progressDialog.setCancelable(false)
            progressDialog.show()
            val apiUnit = RetrofitSingleton.getRetrofit().create<APIUnit>(APIUnit::class.java)
            val args = HashMap<String, RequestBody>()
            // The raw field text is sent, spaces included, because nothing here strips the
            // watcher's grouping.
            args.put("data[attributes][pin]", Utils.createPartFromString(pinEditText?.text?.toString()))
            apiUnit.patch(unit!!.id, args).enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    Logger2.error(logTag + "/HTTP", "onFailure ", t)
                    if (!isFinishing()) {
                        progressDialog.dismiss()
                        Toast.makeText(this@DoorPinSixDigitActivity, R.string.check_internet, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    Logger2.info(logTag + "/HTTP", "onResponse code:" + response.code())
                    if (!isFinishing()) {
                        progressDialog.dismiss()
                    }
                    if (response.isSuccessful()) {
                        setResult(Activity.RESULT_OK)
                        val prefs = PreferenceManager.getDefaultSharedPreferences(this@DoorPinSixDigitActivity)
                        // The stored value is the field text as shown, so it keeps the same
                        // spacing.
                        prefs.edit().putString("pref_pin_intercom", pinEditText?.text?.toString()).apply()
                        User.syncUserInfo()
                        finish()
                        ElnoRelApplication.getAnalytics().logEvent("account_pin_change", null)
                    } else if (!isFinishing()) {
                        Toast.makeText(this@DoorPinSixDigitActivity, R.string.check_internet, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }



    /**
     * Asks the server to generate a new PIN for the selected unit, shows it in the field, and
     * opens a dialog that carries the code.
     */
    private fun generatePin() {
        val api = RetrofitSingleton.getRetrofitNotJsonApi(this, DomainManager.getAPIDomain(this))
            .create<PanelPinApi>(PanelPinApi::class.java)

        // Throws if no unit is selected, before any request or dialog starts.
        val unitId = User.selectedUnit!!.id
        val call = api.generateSixDigitPin(unitId)


        Logger2.info(logTag, "GenerateNewPIN")

        val keyboardView = findViewById<TextInputEditText>(ViewIds.etPin)

        // The keyboard is hidden before the request so the result dialog is not covered.
        KeyboardUtils.hideKeyboard(keyboardView)

        showLoadingDialog()

        call.enqueue(object : Callback<SixDigitPinChangeResponse> {
            override fun onFailure(call: Call<SixDigitPinChangeResponse>, t: Throwable) {
                Logger2.info(logTag,"Failure " + t.message)
                dismissLoadingDialog()
            }

            override fun onResponse(
                call: Call<SixDigitPinChangeResponse>,
                response: Response<SixDigitPinChangeResponse>
            ) {
                Logger2.info(logTag, "Server code " + response.code())
                // Once the activity is finishing, the response is ignored entirely, including the
                // dismiss.
                if (!isFinishing()) {
                    dismissLoadingDialog()

                    if (response.isSuccessful()) {
                        ElnoRelApplication.getAnalytics()
                            .logEvent("account_pin_generated", null)

                        val changePinResponse = response.body()
                        val code = changePinResponse?.pin ?: ""

                        // Only the first six characters are grouped, for example "482913" becomes
                        // "48 29 13"; any extra characters are dropped, and a shorter code leaves
                        // the field as it was.
                        if (code.length > 5) {
                            val codeWithSpace = "" + code[0] + code[1] + " " + code[2] + code[3] + " " + code[4] + code[5];

                            pinEditText?.setText(codeWithSpace)
                            pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                        }

                        // Runs after the field is updated, so the stored user data is refreshed to
                        // include the new PIN.
                        User.syncUserInfo()

                        //Show dialog
                        val title = getString(R.string.door_pin_six_digit_pin_generated_title)
                        val message = getString(R.string.door_pin_six_digit_pin_generated_description)

                        // The dialog is shown even when the code is empty; unlike the custom-PIN
                        // path, it uses show(), which commits without allowing state loss.
                        PinCustomDialogFragment()
                            .configure(title, message, code)
                                .show(supportFragmentManager, "dialog")
                    } else {
                        Logger2.info(logTag, "Failure " + response.code())
                    }
                }
            }
        })
    }

    /**
     * Fetches the PIN currently on the server and fills the field with it, showing a progress
     * dialog only when the request is slow.
     */
    private fun loadCurrentPin() {
        // The tenant id is what gets passed to getPin, despite the variable's name.
        var unitId = User.tenantId

        if (unitId != null) {
            // Captured by both the delayed runnable and the callbacks; whichever callback runs
            // first clears it, so the dialog never appears once a response has arrived.
            var needToShowProgress = true

            val progressDialog = ProgressDialog(this)
            progressDialog.setMessage(getString(R.string.loading) + "...")
            progressDialog.setCancelable(false)

            if (pinEditText != null) {
                // With a 200 ms delay, a request that finishes quickly shows no dialog at all. If
                // the field is missing, no dialog is ever shown, although dismiss is still called.
                pinEditText!!.postDelayed({
                    if (!isFinishing && needToShowProgress) {
                        progressDialog.show()
                    }
                }, 200)
            }

            RetrofitSingleton.getRetrofitPublicApi().create<PanelPinApi>(PanelPinApi::class.java)
                .getPin(unitId)
                .enqueue(object : Callback<SixDigitPin> {
                    override fun onFailure(call: Call<SixDigitPin>, t: Throwable) {
                        needToShowProgress = false
                        if (!isFinishing) {
                            progressDialog.dismiss()
                        }
                        Logger2.error(logTag + "/get_pin: ", "onFailure: ", t.message)
                        if (!isFinishing) {
                            Toast.makeText(
                                this@DoorPinSixDigitActivity,
                                R.string.internet_problems,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onResponse(
                        call: Call<SixDigitPin>,
                        sixPinResponse: Response<SixDigitPin>
                    ) {
                        needToShowProgress = false
                        if (!isFinishing) {
                            progressDialog.dismiss()
                        }
                        if (sixPinResponse.isSuccessful()) {
                            val pickPinResponse = sixPinResponse.body()
                            val code = pickPinResponse?.code ?: ""

                            // Same pair grouping as generatePin, for example "104578" gives "10 45
                            // 78". Setting this text runs the watcher, which finds spaces already
                            // at indexes 2 and 5 and leaves the text unchanged.
                            if (code.length > 5) {
                                val codeWithSpace = "" + code[0] + code[1] + " " +
                                        code[2] + code[3] + " " + code[4] + code[5];

                                pinEditText?.setText(codeWithSpace)
                                pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                            } else {
                                // A short or missing code is recorded with its length only, and
                                // the field is left as it was.
                                FirebaseCrashlytics.getInstance()
                                    .recordException(Exception("Wrong pin from server, length ${code.length}"))
                            }
                            // Returns so that a successful response never falls through to the
                            // error log and toast below.
                            return
                        }
                        Logger2.error(
                            logTag + "/get_pin: ",
                            "Bad response",
                            Utils.getConvertedError(sixPinResponse)
                        )
                        if (!isFinishing) {
                            Toast.makeText(
                                this@DoorPinSixDigitActivity,
                                R.string.internet_problems,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })
        } else {
            // No request is made and the user sees nothing; the case is only logged and reported
            // with the selected unit's id.
            Logger2.error(logTag, "Tenant id is null ${unitId}")

            FirebaseCrashlytics.getInstance()
                .recordException(Exception("tenant id is null for unit ${User.selectedUnit?.id}."))
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference_six_digit_door_pin)
        pinLayout = findViewById<TextInputLayout>(R.id.ti_pin)
        pinEditText = findViewById<TextInputEditText>(R.id.et_pin)

        // Called before the text watcher is attached, so if the response arrives very quickly the
        // PIN could be set before any formatting runs.
        loadCurrentPin()

        // Tapping the field always moves the cursor to the end, which the watcher relies on
        // because its edits assume typing at the end.
        pinEditText?.setOnClickListener {
            val text = pinEditText?.text ?: ""
            pinEditText?.setSelection(text.length)
        }

        pinEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                deleting = count > after
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Keeps only digits and spaces, with a space after every second digit
            override fun afterTextChanged(s: Editable) {
                if (formatting || deleting)
                    return
                formatting = true
                // Each setText below moves the cursor to the end; otherwise the cursor would jump
                // to the start after every rewrite.
                val trimmed = pinEditText?.text.toString().trim()
                pinEditText?.setText(trimmed)
                pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                var length = pinEditText?.text?.length ?: 0
                if (length > 0) {
                    try {
                        val sp = Pattern.compile("[0-9 ]+")
                        // The loop bound is fixed at the starting length, so characters added or
                        // removed during the loop are not revisited.
                        for (j in 0 until length) {
                            // A non-digit, non-space character causes the field's last character
                            // to be cut off, which is the character just typed when typing happens
                            // at the end.
                            if (!sp.matcher(trimmed[j].toString()).find()) {
                                pinEditText?.setText(
                                    pinEditText?.text.toString().substring(0, --length)
                                )
                                pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                                length = pinEditText?.text?.length ?: 0
                            }
                            val temp = pinEditText?.text.toString()
                            when (j) {
                                // A leading space clears the whole field.
                                0 -> if (temp[j] == ' ') {
                                    pinEditText?.setText("")
                                    pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                                }

                                // Indexes 2 and 5 must hold the separator spaces; if not, a space
                                // is inserted there and the rest is shifted right.
                                2, 5 -> if (temp[j] != ' ') {
                                    pinEditText?.setText(
                                            temp.substring(0, j) +
                                            " " + temp.substring(j, length)
                                    )
                                    pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                                    length++
                                }
                                else -> if (temp[j] == ' ') {
                                    pinEditText?.setText(
                                        temp.substring(0, j) +
                                        temp.substring(j + 1, length--)
                                    )
                                    pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                                }
                            }
                        }
                    } catch (e: IndexOutOfBoundsException) {
                        Logger2.error(logTag, "IndexOutOfBoundsException new pin. length: " + pinEditText?.text?.length)
                    }

                }
                formatting = false
            }
        })

        // If ViewIds.etPin names the same field, the listener set in onResume replaces this one,
        // because a view holds only one editor-action listener.
        pinEditText?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitPin()
                return@setOnEditorActionListener true
            }
            false
        }

        val actionBar = getSupportActionBar()
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.icon_close)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Registered on every resume; each call replaces the previous listener rather than adding
        // another.
        findViewById<Button>(ViewIds.generateButton).setOnClickListener {
            generatePin()
        }

        findViewById<Button>(ViewIds.submitButton).setOnClickListener {
            submitCustomPin()
        }

        // Both NEXT and DONE submit, so the keyboard's action key sends the PIN whichever action
        // the field's input type reports.
        findViewById<TextInputEditText>(ViewIds.etPin).setOnEditorActionListener { v, actionId, _ ->
            if ((actionId == EditorInfo.IME_ACTION_NEXT) ||
                (actionId == EditorInfo.IME_ACTION_DONE))
            {
                submitCustomPin()
                return@setOnEditorActionListener true
            }
            false
        }

        ElnoRelApplication.getAnalytics()
            .setCurrentScreen(this, "Change six digit pin screen", null)
    }

    /**
     * Skipped while the activity is finishing; it still needs showLoadingDialog to have set the
     * field first.
     */
    fun dismissLoadingDialog() {
        if (!isFinishing) {
            progressDialog.dismiss()
        }
    }
}
