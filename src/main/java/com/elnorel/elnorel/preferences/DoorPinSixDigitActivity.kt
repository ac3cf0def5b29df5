/*
 * Lets the user view and change the six-digit door PIN for their selected unit through the REST
 * APIs. onCreate wires the views, starts loadCurrentPin to fill the field as digit pairs such as
 * "12 34 56", and attaches a text watcher that keeps typed input in that shape. onResume then
 * wires the random-PIN button, the change button and the keyboard action to generateRandomPin and
 * setCustomPin. Requests run through Retrofit callbacks, which mostly check isFinishing before
 * touching dialogs or toasts. The shared progressDialog field is filled by showLoadingDialog and
 * must exist before dismissLoadingDialog runs, while the formatting and deleting flags coordinate
 * the watcher's callbacks.
 */
package com.elnorel.elnorel.preferences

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
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.Logger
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
import com.elnorel.elnorel.utils.hideKeyboard
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap
import java.util.regex.Pattern

class DoorPinSixDigitActivity : BaseActivity() {
    /**
     * Set only by showLoadingDialog; reading it through dismissLoadingDialog before any show
     * throws, because the property is lateinit.
     */
    private lateinit var progressDialog: ProgressDialog
    /**
     * True while afterTextChanged rewrites the field, so the setText calls it makes, which fire
     * the watcher again, return without reformatting.
     */
    private var formatting: Boolean = false
    private val logTag = "Preference/DoorPinSixDigitActivity"
    private var pinLayout: TextInputLayout? = null
    private var pinEditText: TextInputEditText? = null
    /**
     * Set in beforeTextChanged for every change; while characters are being removed,
     * afterTextChanged skips formatting so backspace can delete the separating spaces without them
     * being put back.
     */
    private var deleting: Boolean = false
    private var unit: Unit? = null

    /**
     * Requires at least four characters in the field, spaces included, then sends the text as a
     * multipart part named data[attributes][pin] in a PATCH for unit's id. On success it returns
     * RESULT_OK, keeps the PIN in default shared preferences under pref_door_release_pin,
     * refreshes the user and closes the screen; any other HTTP status or a network failure shows
     * the check_internet toast.
     */
    private fun updateUnitPin() {
        if (pinEditText!!.length() < 4) {
            pinLayout?.error = getString(R.string.door_pin_activity_invalid_value)
        } else {
            // Not cancellable, so the user waits until one of the callbacks below dismisses it.
            val dialog = ProgressDialog(this).apply {
                setCancelable(false)
                show()
            }
            val api = RetrofitSingleton.getRetrofit().create(APIUnit::class.java)
            val map = HashMap<String, RequestBody>()
            val body = Utils.createPartFromString(pinEditText?.text?.toString())
            map["data[attributes][pin]"] = body
            api.patch(unit!!.id, map).enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    Logger.info(logTag + "/HTTP", "onResponse code:" + response.code())
                    if (!isFinishing) {
                        dialog.dismiss()
                    }
                    if (response.isSuccessful) {
                        // The result has to be set before finish() for the calling activity to
                        // receive RESULT_OK.
                        setResult(Activity.RESULT_OK)
                        PreferenceManager.getDefaultSharedPreferences(this@DoorPinSixDigitActivity)
                            .edit()
                            .putString("pref_door_release_pin", pinEditText?.text?.toString())
                            .apply()
                        User.syncUserInfo()
                        finish()
                        ElnoRelApplication.setOurTracker().logEvent(
                            "account_pin_change",
                            null
                        )
                    } else {
                        if (!isFinishing) {
                            Toast.makeText(this@DoorPinSixDigitActivity, R.string.check_internet, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    Logger.error(logTag + "/HTTP", "onFailure ", t)
                    if (!isFinishing) {
                        dialog.dismiss()
                        Toast.makeText(this@DoorPinSixDigitActivity, R.string.check_internet, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    /**
     * Asks the panel PIN API to create a PIN for the selected unit, which must be non-null or the
     * !! throws before any request is made. A successful body's pin is shown in the field as pairs
     * and in a PinResultDialog; a network failure or a non-success status only closes the loading
     * dialog and logs, leaving the field unchanged.
     */
    private fun generateRandomPin() {
        val api = RetrofitSingleton.getRetrofitNotJsonApi(
            this,
            DomainManager.getAPIDomain(this)
        ).create(PanelPinApi::class.java)
        val call = api.generateSixDigitPin(User.selectedUnit!!.id)
        Logger.info(logTag, "GenerateNewPIN")

        findViewById<TextInputEditText>(R.id.et_pin).hideKeyboard()

        showLoadingDialog()
        call.enqueue(object : Callback<SixDigitPinChangeResponse> {
            override fun onFailure(call: Call<SixDigitPinChangeResponse>, t: Throwable) {
                Logger.info(logTag, "Failure " + t.message)
                dismissLoadingDialog()
            }

            override fun onResponse(
                call: Call<SixDigitPinChangeResponse>,
                response: Response<SixDigitPinChangeResponse>
            ) {
                Logger.info(logTag, "Server code ${response.code()}")
                // When the activity is closing the callback stops here, skipping the dialog
                // dismissal and every UI update.
                if (isFinishing) {
                    return
                }
                dismissLoadingDialog()
                if (response.isSuccessful) {
                    ElnoRelApplication.setOurTracker().logEvent("account_pin_generated", null)
                    val pin = response.body()?.pin ?: ""
                    // Only the first six characters are used, so "123456" becomes "12 34 56"; a
                    // null body gives "" and the field is left as it was, though the result dialog
                    // below still receives that pin.
                    if (pin.length > 5) {
                        val formattedPin =
                            pin[0].toString() + pin[1] + " " + pin[2] + pin[3] + " " + pin[4] + pin[5]
                        // setText fires the text watcher; with the text already in pair form its
                        // walk changes nothing.
                        pinEditText?.setText(formattedPin)
                        pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                    }
                    User.syncUserInfo()

                    val title = getString(R.string.door_pin_six_digit_pin_generated_title)
                    val description =
                        getString(R.string.door_pin_six_digit_pin_generated_description)
                    val dialog = PinResultDialog().apply {
                        setContent(title, description, pin)
                    }
                    dialog.show(supportFragmentManager, "dialog")
                } else {
                    Logger.info(logTag, "Failure " + response.code())
                }
            }
        })
    }

    private fun loadCurrentPin() {
        val tenantId = User.tenantId
        // Without a tenant id no request is made; the missing id is logged and reported to
        // Crashlytics together with the selected unit id.
        if (tenantId != null) {
            // Captured by the delayed show below and cleared by both callbacks, so the dialog
            // appears only when the request is still running 200 ms later, and a quick answer
            // shows no dialog at all.
            var loading = true
            val dialog = ProgressDialog(this).apply {
                setMessage(getString(R.string.loading) + "...")
                setCancelable(false)
                // The delay is posted through the field view; if pinEditText is null nothing is
                // posted and the dialog is never shown.
                pinEditText?.postDelayed({
                    if (!isFinishing && loading) {
                        show()
                    }
                }, 200)
            }
            val service = RetrofitSingleton.getRetrofitPublicApi()
                .create(PanelPinApi::class.java)
            service.getPin(tenantId).enqueue(object : Callback<SixDigitPin> {
                override fun onFailure(call: Call<SixDigitPin>, t: Throwable) {
                    loading = false
                    if (!isFinishing) {
                        dialog.dismiss()
                    }
                    Logger.error("$logTag/get_pin: ", "onFailure: ", t.message)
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
                    response: Response<SixDigitPin>
                ) {
                    loading = false
                    if (!isFinishing) {
                        dialog.dismiss()
                    }
                    if (response.isSuccessful) {
                        val pin = response.body()
                        val pinString = pin?.code ?: ""
                        // Codes shorter than six characters leave the field as it was and are
                        // reported to Crashlytics; longer codes are cut to their first six.
                        if (pinString.length > 5) {
                            val formattedPin =
                                pinString[0].toString() + pinString[1] + " " + pinString[2] + pinString[3] + " " + pinString[4] + pinString[5]
                            pinEditText?.setText(formattedPin)
                            pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                        } else {
                            FirebaseCrashlytics.getInstance().recordException(Exception("Wrong pin from server $pinString"))
                        }
                    } else {
                        Logger.error("$logTag/get_pin: ", "Bad response", Utils.getConvertedError(response))

                        if (!isFinishing) {
                            Toast.makeText(
                                this@DoorPinSixDigitActivity,
                                R.string.internet_problems,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
        } else {
            Logger.error(logTag, "Tenant id is null $tenantId")

            val unitId = User.selectedUnit?.id
            FirebaseCrashlytics.getInstance().recordException(Exception("tenant id is null for unit $unitId. User email ${User.user?.email}"))
        }
    }

    /**
     * Strips the spaces the watcher inserts and requires exactly six remaining characters;
     * otherwise it shows the short-PIN toast and sends nothing. The PIN is sent with the id of the
     * last tenant of the user whose unitId equals the selected unit's id; with no selected unit
     * the compared id is an empty string, and with no matching tenant the user sees a toast and
     * Crashlytics gets a report.
     */
    private fun setCustomPin() {
        val pinField = findViewById<TextInputEditText>(R.id.et_pin)
        var pin = pinField.text.toString()
        pin = pin.replace(" ", "")
        if (pin.length != 6) {
            Toast.makeText(
                this,
                R.string.door_pin_six_digit_pin_error_short_pin,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            val pinApi = SixDigitPin()
            val unitId = User.selectedUnit?.id ?: ""
            val userTenant = User.user?.tenants?.lastOrNull { tenant -> tenant?.unitId == unitId }

            if (userTenant != null) {
                pinApi.id = userTenant.id ?: ""
                pinApi.code = pin

                // Paired with dismissLoadingDialog in both callbacks below.
                showLoadingDialog()

                val api = RetrofitSingleton.getRetrofitPublicApi()
                    .create(PanelPinApi::class.java)
                api.setCustomSixDigitPin(pinApi).enqueue(object : Callback<Void> {
                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        Logger.info("Preference/setCustomPin", "onFailure " + t.message)
                        dismissLoadingDialog()
                    }

                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        Logger.info("Preference/setCustomPin", "Server code ${response.code()}")
                        dismissLoadingDialog()
                        if (response.isSuccessful) {
                            ElnoRelApplication.setOurTracker().logEvent("account_pin_custom", null)
                            // try hide a keyboard here
                            findViewById<TextInputEditText?>(R.id.et_pin)?.hideKeyboard()

                            val title =
                                getString(R.string.door_pin_six_digit_pin_set_custom_success_title)
                            val description =
                                getString(R.string.door_pin_six_digit_pin_set_custom_success_description)
                            PinResultDialog().apply {
                                setContent(title, description)
                            }.show(supportFragmentManager, "dialog")

                        } else {
                            // HTTP 400 is shown as the weak-PIN dialog; every other error status
                            // is only logged, with no message to the user.
                            if (response.code() == 400) {
                                val title =
                                    getString(R.string.door_pin_six_digit_pin_weak_pin_title)
                                val description =
                                    getString(R.string.door_pin_six_digit_pin_weak_pin_description)
                                PinResultDialog().apply {
                                    setContent(title, description)
                                }.show(supportFragmentManager, "dialog")
                            }
                            Logger.error(
                                "Preference/setCustomPin",
                                "Error ",
                                Utils.getConvertedError(response)
                            )
                        }
                    }
                })
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.can_t_find_tenant_id),
                    Toast.LENGTH_SHORT
                )
                    .show()
                FirebaseCrashlytics.getInstance().recordException(Exception("tenant id is null for unit $unitId. User email ${User.user?.email}"))
            }
        }
    }


    /**
     * Each call makes a new dialog and replaces the field, so dismissLoadingDialog closes only the
     * most recently shown one.
     */
    private fun showLoadingDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.account_preferences_loading))
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    /**
     * Skipped while the activity is finishing; it assumes showLoadingDialog has run at least once.
     */
    fun dismissLoadingDialog() {
        if (!isFinishing) {
            progressDialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference_six_digit_door_pin)

        pinLayout = findViewById(R.id.ti_pin)
        pinEditText = findViewById(R.id.et_pin)

        // Retrofit on Android delivers the callback on the main thread after onCreate returns, so
        // the watcher attached below also sees the text the callback sets.
        loadCurrentPin()
        // A tap moves the cursor to the end, where the watcher's character handling expects edits
        // to happen.
        pinEditText?.setOnClickListener {
            pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
        }
        pinEditText?.addTextChangedListener(object : TextWatcher {
            // Trims the text, then walks its characters once: a character that is neither digit
            // nor space drops the last character, a leading space clears the field, indexes 2 and
            // 5 must hold a space and get one inserted, and a space anywhere else is removed. For
            // a paste of "123456", index 2 gives "12 3456" and index 5 gives "12 34 56".
            override fun afterTextChanged(editable: Editable) {
                if (!formatting && !deleting) {
                    formatting = true
                    val trimmed = pinEditText?.text.toString().trim()
                    pinEditText?.setText(trimmed)
                    pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                    var len = pinEditText?.text?.length ?: 0
                    // the loop runs over the length taken before any edits
                    val count = len
                    var i = 0
                    if (len > 0) {
                        try {
                            val pattern = Pattern.compile("[0-9 ]+")
                            while (i < count) {
                                // The check reads the trimmed copy, but the removal cuts the last
                                // character of the current text, which is where a typed character
                                // lands when the cursor is held at the end.
                                if (!pattern.matcher(trimmed[i].toString()).find()) {
                                    pinEditText?.setText(
                                        pinEditText?.text.toString().substring(0, --len)
                                    )
                                    pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                                    len = pinEditText?.text?.length ?: 0
                                }
                                val string = pinEditText?.text.toString()
                                if (i == 0) { //remove space if pin starts with spaces
                                    if (string[i].toString() == " ") {
                                        // Clearing leaves nothing to index, so if the walk has
                                        // further indexes the next string read throws and the
                                        // catch below ends it.
                                        pinEditText?.setText("")
                                        pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                                    }
                                } else if (i == 2 || i == 5) { //add space for each 2 pin number groups
                                    if (string[i].toString() != " ") {
                                        val pinWithAddedSpace =
                                            string.substring(0, i) + " " + string.substring(
                                                i,
                                                len
                                            )
                                        // len follows the current text so the substring bounds
                                        // stay in range after the insertion; the walk still stops
                                        // at the original count.
                                        len++
                                        pinEditText?.setText(pinWithAddedSpace)
                                        pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                                    }
                                    // remove space from string of blank spaces or wrong spaces at the beginning (before each pair)
                                } else if (string[i].toString() == " ") {
                                    pinEditText?.setText(
                                        string.substring(0, i) + string.substring(
                                            i + 1,
                                            len
                                        )
                                    )
                                    len--
                                    pinEditText?.setSelection(pinEditText?.text?.length ?: 0)
                                }
                                i++
                            }

                        } catch (e: IndexOutOfBoundsException) {
                            // An index outside the shortened text ends the walk here, leaving the
                            // text from the last setText; formatting is still reset below so later
                            // edits are formatted again.
                            Logger.error(
                                logTag,
                                "IndexOutOfBoundsException new pin. ${pinEditText?.text}"
                            )
                        }
                    }
                    formatting = false
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // count characters are being replaced by after new ones, so true means the edit
                // shrinks the text, as with backspace.
                deleting = count > after
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        // DONE here calls updateUnitPin; onResume sets another editor action listener on the same
        // view, and a TextView holds only one, so after onResume that one handles the key.
        pinEditText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                updateUnitPin()
                return@setOnEditorActionListener true
            }
            false
        }

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            // The up button shows a close icon, and onOptionsItemSelected finishes the activity
            // when it is pressed.
            actionBar.setHomeAsUpIndicator(R.drawable.icon_close)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Listeners are set again on every resume; each set replaces the previous listener, so no
        // handler runs twice.
        findViewById<Button>(R.id.btn_use_random_pin).setOnClickListener {
            generateRandomPin()
        }
        findViewById<Button>(R.id.bt_change_pin).setOnClickListener {
            setCustomPin()
        }
        // DONE or NEXT from the keyboard submits the field as a custom PIN, taking the place of
        // the listener set in onCreate.
        findViewById<TextInputEditText>(R.id.et_pin).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                setCustomPin()
                return@setOnEditorActionListener true
            }
            false
        }

        ElnoRelApplication.setOurTracker().setCurrentScreen(this, "Change six digit pin screen", null)
    }
}
