/*
 * Lets the user pick contacts and send each of them a key from a cached key chain. Contacts sit in
 * the text field as chips of the form {name}<address>, which CONTACT_PATTERN matches. Typing
 * filters the ContactViewAdapter suggestions, and tapping a suggestion splices its chip in at the
 * cursor and removes duplicates. The send button added in onCreateOptionsMenu runs CreateKeysTask,
 * which posts one createKey request per distinct valid address and then reports the counts in a
 * dialog. On success it returns the created count to the caller. Contacts access is requested on
 * start, and a snackbar pointing to the app settings shows while access is refused.
 */
package com.elnorel.elnorel.legacy.keys

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.services.IVirtualKeyApi
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.BaseActivity
import com.elnorel.elnorel.legacy.feedback.BugCounter
import com.elnorel.elnorel.utils.AnalyticsTracker
import com.elnorel.elnorel.utils.DisplayUtils
import logging.Logger
import com.elnorel.elnorel.utils.ThemeUtils
import com.google.android.material.snackbar.Snackbar

import java.io.IOException
import java.util.HashSet
import java.util.Locale
import java.util.regex.Pattern

import app.cache2.CacheManager

class ShareKeyActivity : BaseActivity() {

    /**
     * Runs the key requests off the main thread. onPreExecute shows a progress dialog,
     * doInBackground sends the requests and fills the counters below, and onPostExecute reads them
     * to pick the result message. A new instance is made for each send, so the counters start at
     * zero every time.
     */
    private inner class CreateKeysTask : AsyncTask<Void?, Void?, List<Int>?>() {
        private var progressDialog: ProgressDialog? = null
        private var createdCount = 0
        private var requestedCount = 0
        /**
         * Set when the server answers 403. It stops further requests and takes priority over every
         * other outcome in onPostExecute.
         */
        private var adminDisabled = false

        /**
         * Returns null when there is no connected network, otherwise the status code of each
         * request made, in order. Only chips whose address passes the email or phone check become
         * requests. Other chips are skipped without being counted.
         */
        override fun doInBackground(vararg params: Void?): List<Int>? {
            Logger.info("HTTP/CreateKey:")
            val statuses: MutableList<Int> = ArrayList()
            // A null result here is what onPostExecute turns into the check-internet message.
            val networkInfo = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            if (networkInfo == null || !networkInfo.isConnected) {
                Logger.error("HTTP/CreateKey: there is no Internet connection")
                return null
            }
            val creators = HashSet<String>()
            val srcString = findViewById<ContactsEditText>(R.id.contacts_edittext).text.toString()
            val m = CONTACT_PATTERN.matcher(srcString)
            while (m.find()) {
                val contact: ChipsContact
                val contactString = m.group(2)
                contact = if (Utils.isValidEmail(contactString)) {
                    ChipsContact(ChipsContact.Type.EMAIL, m.group(1), "", contactString)
                } else if (Utils.isValidPhoneNumber(contactString)) {
                    ChipsContact(ChipsContact.Type.PHONE_NUMBER, m.group(1), "", contactString)
                } else {
                    continue
                }
                Logger.info("HTTP/CreateKey: creating key: ", contactString)
                // Phone numbers are compared by their digits only
                val normalizedAddress = if (contact.type == ChipsContact.Type.PHONE_NUMBER) contact.address.replace("[^0-9]".toRegex(), "") else contact.address
                // A repeated address is skipped before requestedCount grows, so "+1 555-0100" and
                // "15550100" become one request. Emails are compared exactly as typed.
                if (creators.contains(normalizedAddress)) {
                    Logger.info(String.format("HTTP/CreateKey: The key for contact: %s(%s), is already created, ignore it", contact.name, contact.address))
                    continue
                }
                creators.add(normalizedAddress)
                // Counted before the call, so a request that fails still counts as requested but
                // not as created.
                ++requestedCount
                Logger.info(String.format("HTTP/CreateKey: request has been started for contact: %s, name: %s", contact.name, contact.address))
                // The name falls back to empty, and exactly one of email or phone is set,
                // according to the contact type.
                val key = Key(
                    if (!TextUtils.isEmpty(contact.name)) contact.name else "",
                    if (contact.type == ChipsContact.Type.EMAIL) contact.address else null,
                    if (contact.type == ChipsContact.Type.PHONE_NUMBER) contact.address else null
                )
                val service = RetrofitSingleton.getRetrofitPublicApi().create(IVirtualKeyApi::class.java)
                // Sent synchronously on this background thread, one request per contact, against
                // the id of the key chain loaded in onCreate.
                val call = service.createKey(keyChain!!.id, key)
                try {
                    val response = call.execute()
                    Logger.info("HTTP/CreateKey: ", "onResponse status code:", response.code(), ", body: " + response.body())
                    statuses.add(response.code())
                    Logger.info(String.format("HTTP/CreateKey: request finished with status: %s", response.code()))
                    // A 403 ends the loop at once. Contacts after it get no request, and the
                    // returned status list still holds the 403.
                    if (response.code() == 403) {
                        Logger.info("HTTP/CreateKey: building admin disabled send virtual key feature")
                        adminDisabled = true
                        return statuses
                    }
                    if (!response.isSuccessful) {
                        Logger.error("HTTP/CreateKey:", "error: ", com.elnorel.elnorel.api.Utils.getConvertedError(response))
                        // Thrown only to reach the catch below, so a non-success status is logged
                        // and the loop moves on to the next contact without raising createdCount.
                        throw IOException("Wrong status code was returned: " + response.code())
                    }
                    createdCount++
                } catch (e: IOException) {
                    Logger.error("HTTP/CreateKey:", "error: ", e)
                } catch (e: RuntimeException) {
                    Logger.error("HTTP/CreateKey:", "error: ", e)
                }
            }
            return statuses
        }

        /**
         * Chooses the dialog from the counters. The failure form is used when the admin flag is
         * set or nothing was created. Otherwise the success form reports full or partial counts.
         */
        override fun onPostExecute(statuses: List<Int>?) {
            try {
                // Dismiss can throw if the dialog's window is already gone. The error is only
                // logged, so the result dialog is still built.
                progressDialog?.dismiss()
            } catch (e: Exception) {
                Logger.error("ShareKeyActivity", "Dismiss loading dialog, error: ", e)
            }
            val builder = AlertDialog.Builder(this@ShareKeyActivity)
            if (adminDisabled || createdCount <= 0) {
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                if (adminDisabled) {
                    builder.setMessage(R.string.share_key_activity_contact_manager)
                } else if (statuses != null && statuses.isNotEmpty()) {
                    builder.setMessage(String.format(getString(R.string.share_key_activity_zero_keys_created), 0, requestedCount))
                } else {
                    builder.setMessage(R.string.check_internet)
                }
                builder.setPositiveButton(android.R.string.ok) { dialog, which ->
                    if (dialog != null) {
                        try {
                            dialog.dismiss()
                        } catch (e: IllegalArgumentException) {
                            Logger.info("dialog.dismiss exception")
                        }
                    }
                }
                // Every failure branch is reported to BugCounter, including the admin-disabled
                // case.
                BugCounter.reportError(this@ShareKeyActivity, "Cannot share a VK", BugCounter.CounterType.HTTP)
            } else {
                // Example: three distinct chips with two successful responses and one 500 give
                // createdCount 2 and requestedCount 3, so the partial message is shown with both
                // numbers.
                if (createdCount == requestedCount) {
                    if (createdCount == 1) {
                        builder.setMessage(R.string.share_key_activity_key_created)
                    } else {
                        builder.setMessage(String.format(getString(R.string.share_key_activity_all_keys_created), createdCount))
                    }
                } else {
                    builder.setMessage(String.format(getString(R.string.share_key_activity_the_part_of_keys_created), createdCount,
                        requestedCount))
                }
                // Only the success dialog closes the screen. It hands createdCount back under the
                // extra created_keys with RESULT_OK. The failure dialog leaves the user on the
                // screen to edit the chips.
                builder.setPositiveButton(android.R.string.ok) { dialog, which ->
                    try {
                        dialog?.dismiss()
                        val returnIntent = Intent()
                        returnIntent.putExtra("created_keys", createdCount)
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    } catch (e: IllegalArgumentException) {
                        Logger.info("dialog.dismiss exception")
                    }
                }
                val params = Bundle()
                params.putInt("value", createdCount)
                ElnoRelApplication.analytics.logEvent("keychain_shared", params)
            }
            // The dialog is skipped while the activity is finishing. On the success path this also
            // means setResult and finish are never reached.
            if (!isFinishing) {
                builder.show()
            }
            super.onPostExecute(statuses)
        }

        override fun onPreExecute() {
            // Created on the main thread before the background work starts, and dismissed in
            // onPostExecute.
            progressDialog = ProgressDialog(this@ShareKeyActivity)
            progressDialog!!.setMessage(getString(R.string.share_key_activity_sharing_key) + "...")
            if (!isFinishing) {
                progressDialog?.show()
            }
            super.onPreExecute()
        }
    }

    /**
     * Null until onCreateOptionsMenu runs. updateConfirmEnabled uses a safe call on it, so before
     * that point it only computes the flag.
     */
    private var sendButton: ImageButton? = null
    private var permissionSnackbar: Snackbar? = null
    private var contactAdapter: ContactViewAdapter? = null
    private var adapterObserver: RecyclerView.AdapterDataObserver? = null
    /**
     * Set in onCreate from the cache, using the id in the key_chain extra. If the id is not found,
     * the activity finishes before any other setup.
     */
    private var keyChain: KeyChain? = null
    /**
     * Does anything only when READ_CONTACTS is missing. If the system says a rationale is due, the
     * settings snackbar is shown in place of the prompt. Otherwise the system prompt appears with
     * code 584.
     */
    private fun requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(this@ShareKeyActivity, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this@ShareKeyActivity, Manifest.permission.READ_CONTACTS)) {
                showPermissionSnackbar()
            } else {
                val CONTACT_PERMISSIONS_REQUEST_CODE = 584
                ActivityCompat
                    .requestPermissions(this@ShareKeyActivity, arrayOf(Manifest.permission.READ_CONTACTS),
                        CONTACT_PERMISSIONS_REQUEST_CODE)
            }
        }
    }

    private fun updateConfirmEnabled(): Boolean {
        val text = findViewById<ContactsEditText>(R.id.contacts_edittext)
        val enabled: Boolean
        val contactsText = text?.text?.toString() ?: ""
        enabled = if (contactsText.length > 4) {
            if (CONTACT_PATTERN.matcher(contactsText).find()) {
                true
            } else if (Utils.isValidEmail(contactsText) || Utils.isValidPhoneNumber(contactsText)) {
                true
            } else {
                false
            }
        } else {
            false
        }
        sendButton?.isEnabled = enabled
        return enabled
    }

    /**
     * Splits the text after each '>' into chip pieces. The space before '{' and after '>' is
     * stripped, so "{A}<1> {A}<1>" yields two equal pieces. When duplicates exist, the field is
     * rebuilt from a LinkedHashSet. Chips keep their first order, any text after the last '>' is
     * dropped, and one trailing space is added.
     */
    private fun removeDuplicateChips() {
        val text = findViewById<ContactsEditText>(R.id.contacts_edittext).text.toString()
        val chips: MutableList<String> = ArrayList()
        var start = 0
        for (i in 0 until text.length) {
            if (text[i] == '>') {
                chips.add(
                    text
                        .substring(start, i + 1)
                        .replace(" {", "{")
                        .replace("> ", ">")
                )
                start = i + 1
            }
        }
        val resultSet: MutableSet<String> = LinkedHashSet(chips)
        if (resultSet.size != chips.size) {
            Toast.makeText(this@ShareKeyActivity, getString(R.string.share_key_activity_already_added_this_contact),
                Toast.LENGTH_LONG).show()
            val newChips = StringBuilder()
            for (chip in resultSet) {
                newChips.append(chip)
            }
            findViewById<ContactsEditText>(R.id.contacts_edittext).setText(newChips.toString() + " ")
        }
    }

    /**
     * Returns early while the previous snackbar is still visible, so the layout listener can call
     * this on every layout pass without stacking bars.
     */
    private fun showPermissionSnackbar() {
        if (permissionSnackbar != null) {
            if (permissionSnackbar!!.isShown) {
                return
            }
        }
        permissionSnackbar = Snackbar.make(findViewById<LinearLayout>(R.id.share_key_activity),
            R.string.share_key_activity_contacts_is_not_permitted, Snackbar.LENGTH_INDEFINITE)
        permissionSnackbar?.setAction(R.string.share_key_activity_snackbar_permission_settings) {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", applicationContext?.packageName, null))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // Request code 584 brings control back to onActivityResult, which asks for the
            // permission again once the user returns from the settings screen.
            startActivityForResult(intent, 584)
        }
        permissionSnackbar?.show()
    }

    private fun filterContacts(text: Editable?) {
        updateConfirmEnabled()
        var showAll = false
        if (text != null && text.isNotEmpty()) {
            val prefix = text.subSequence(
                0, findViewById<ContactsEditText>(R.id.contacts_edittext).selectionEnd)
                .toString()
            val name = prefix.substring(findLastChipEnd(prefix))
                .replace("(^[\\,\\.\\s]+)|([\\,\\.\\s]+$)".toRegex(), "")
            if (name.length > 1) {
                contactAdapter?.filter?.filter(
                    name.lowercase(Locale.getDefault()))
            } else {
                showAll = true
            }
        } else {
            showAll = true
        }
        if (showAll) {
            contactAdapter?.clearContacts()
            contactAdapter?.notifyDataSetChanged()
        }
        // Called directly so the empty view and the list swap at once, including after the clear
        // above.
        adapterObserver?.onChanged()
    }

    /**
     * Returns the index just past the last chip match, or 0 when there is none, so substring of
     * the result is the text typed since the last chip.
     */
    private fun findLastChipEnd(text: String): Int {
        var select = -1
        val m = CONTACT_PATTERN.matcher(text)
        while (m.find()) {
            select = m.end()
        }
        select = if (select == -1) {
            0
        } else select
        return select
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Check which request it is that we're responding to
        val CONTACT_PERMISSIONS_REQUEST_CODE = 584
        // Only the return from the settings screen uses 584 here, and this value must match the
        // one passed to startActivityForResult.
        if (requestCode == CONTACT_PERMISSIONS_REQUEST_CODE) {
            requestContactsPermission()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_key)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.setTitleTextColor(ContextCompat.getColor(this@ShareKeyActivity, R.color.visitors_title))
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeAsUpIndicator(R.drawable.ic_back_arrow_bmx)
            ab.setTitle(R.string.share_key_activity_share_the_key)
            ab.setBackgroundDrawable(
                ColorDrawable(ContextCompat.getColor(this@ShareKeyActivity, R.color.visitors_toolbar)))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val statusBarColor = ThemeUtils.checkTrickStatusBar(this@ShareKeyActivity, R.color.status_bar_blue,
                R.color.trick_status_bar_blue, R.color.trick_status_bar_blue_night)
            window.statusBarColor = statusBarColor
        }
        val bundle = intent?.extras
        // Without the key_chain extra, or with an id missing from the cache, the activity finishes
        // without setting up its lists or listeners.
        if (bundle != null && bundle.containsKey("key_chain")) {
            findViewById<ContactsEditText>(R.id.contacts_edittext).requestFocus()
            val keyChainId = bundle.getString("key_chain")
            val keyChain = CacheManager.findKeyChainById(keyChainId)
            if (keyChain.isPresent) {
                this.keyChain = keyChain.get()
                // Show the current Virtual Key at the top of the screen
                findViewById<RecyclerView>(R.id.keychains_list).adapter = KeyChainAdapter(listOf(this.keyChain!!), null, true)
                findViewById<RecyclerView>(R.id.keychains_list).setHasFixedSize(true)
                // Shows the empty view instead of the contacts list when there are no suggestions
                adapterObserver = object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        if (contactAdapter?.itemCount!! == 0) {
                            findViewById<LinearLayout>(R.id.empty_contacts)?.visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.list)?.visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.empty_contacts)?.visibility = View.GONE
                            findViewById<RecyclerView>(R.id.list)?.visibility = View.VISIBLE
                        }
                    }
                }
                contactAdapter = ContactViewAdapter(this, adapterObserver!!) { item: ChipsContact ->
                    if (item.placeholder) {
                        item.name = item.address
                    }
                    val pos = findViewById<ContactsEditText>(R.id.contacts_edittext).selectionEnd
                    val text = findViewById<ContactsEditText>(R.id.contacts_edittext)?.text.toString()
                    val suffix = text.substring(pos)
                    val prefix = text.substring(0, pos)
                    val end = findLastChipEnd(prefix)
                    val space = if (end > 0) " " else ""
                    Logger.debug("testShareKey", findViewById<ContactsEditText>(R.id.contacts_edittext).text)
                    findViewById<ContactsEditText>(R.id.contacts_edittext)?.setText(
                        prefix.substring(0, end) + space + item.toString() + " " + suffix)
                    // Deduplication runs before the cursor moves to the end and before the chips
                    // are drawn, since it may rewrite the whole text.
                    removeDuplicateChips()
                    findViewById<ContactsEditText>(R.id.contacts_edittext)?.setSelection(
                        findViewById<ContactsEditText>(R.id.contacts_edittext)?.length()!!)
                    findViewById<ContactsEditText>(R.id.contacts_edittext)?.renderContactChips()
                }
                findViewById<RecyclerView>(R.id.list).adapter = contactAdapter
                findViewById<ContactsEditText>(R.id.contacts_edittext).addWatcher(object : TextWatcher {
                    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(editable: Editable?) {
                        filterContacts(editable)
                    }
                })
                // Sets the initial empty-view state before anything is typed.
                adapterObserver?.onChanged()

                findViewById<LinearLayout>(R.id.share_key_activity).viewTreeObserver.addOnGlobalLayoutListener {
                    val r = Rect()
                    //r will be populated with the coordinates of your view that area still visible.
                    findViewById<LinearLayout>(R.id.share_key_activity).getWindowVisibleDisplayFrame(r)
                    val heightDiff =
                        findViewById<LinearLayout>(R.id.share_key_activity).rootView.height - (r.bottom)
                    if (heightDiff > findViewById<LinearLayout>(R.id.share_key_activity).rootView.height * 0.15) { // if more than 15% of the screen, its probably a keyboard ...
                        // While the keyboard is up, the snackbar is dismissed and cleared, so the
                        // next call to showPermissionSnackbar builds a new one.
                        if (permissionSnackbar != null) {
                            permissionSnackbar?.dismiss()
                            permissionSnackbar = null
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this@ShareKeyActivity,
                            Manifest.permission.READ_CONTACTS)) {
                        showPermissionSnackbar()
                    }
                }

                // Ask for access to the contacts
                requestContactsPermission()
                Logger.info("ShareKeyActivity", "onCreate")
                val analytics = Bundle()
                // Maps the key chain type to the analytics label. An unknown type is passed
                // through unchanged, and a null type stays null.
                analytics.putString("type",
                    when (this.keyChain?.type) {
                        "one_time" -> "onetime"
                        "recurring" -> "recurring"
                        "custom" -> "regular"
                        else -> this.keyChain?.type
                    })
                ElnoRelApplication.analytics.logEvent("share_keychain_screen_view", analytics)
                AnalyticsTracker.logUserName(this@ShareKeyActivity, "Share Virtual Key")
            } else {
                Logger.error("ShareKeyActivity", "KeyChain not found, ID is: $keyChainId")
                finish()
            }
        } else {
            Logger.error("ShareKeyActivity", "no parcel params")
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.confirm, menu)
        // Use a custom send button as the action view of the confirm item
        val confirmItem = menu.getItem(0)
        if (confirmItem != null) {
            sendButton = ImageButton(this@ShareKeyActivity)
            sendButton!!.setImageResource(R.drawable.ic_send_vk)
            sendButton!!.setBackgroundResource(R.drawable.bg_selector)
            val padding = DisplayUtils.convertDpToPixel(this@ShareKeyActivity, 30)
            val padding2 = DisplayUtils.convertDpToPixel(this@ShareKeyActivity, 15)
            sendButton!!.setPadding(padding2, padding, padding2, padding)
            // The click runs the same enable check again. If the last character is not a space,
            // one is appended to match the trailing space that chip insertion leaves. Duplicates
            // are then removed and chips are drawn before CreateKeysTask reads the field.
            sendButton!!.setOnClickListener {
                Logger.info(*arrayOf("ShareKeyActivity/onClick", "confirm"))
                if (updateConfirmEnabled()) {
                    val contactsTitle = findViewById<ContactsEditText>(R.id.contacts_edittext)
                    val title = if (contactsTitle != null) contactsTitle.text else null
                    if (title != null) {
                        if (title.isNotEmpty()) {
                            if (title[title.length - 1] != ' ') {
                                findViewById<ContactsEditText>(R.id.contacts_edittext)?.setText(
                                    title.append(' '))
                                removeDuplicateChips()
                                findViewById<ContactsEditText>(R.id.contacts_edittext)?.renderContactChips()
                            }
                        }
                    }
                    CreateKeysTask().execute()
                }
            }
            confirmItem.actionView = sendButton
            // Sets the button's starting state now that it exists. Edits made before this point
            // could not reach the button.
            updateConfirmEnabled()
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.info("ShareKeyActivity", "onDestroy")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Zero resources turn off the transition animation for this activity switch.
        overridePendingTransition(0, 0)
    }

    /**
     * Every permission result, whatever its request code, checks the permission again and shows
     * the settings snackbar while it is denied. If access was granted, that check does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (ContextCompat.checkSelfPermission(this@ShareKeyActivity, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            showPermissionSnackbar()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * Matches one chip: a name in braces followed by an address in angle brackets, where
         * neither part contains < or >. The same pattern is used to parse, validate and locate
         * chips.
         */
        val CONTACT_PATTERN: Pattern = Pattern.compile("\\{([^><]+)\\}<([^><]+)>")
    }
}
