/*
 * Shares a key chain with contacts typed into a contacts field as "{name}<value>" entries, sending
 * one key-creation request per distinct email or phone entry. onCreate reads the key chain from
 * the "key_chain" JSON extra, shows it, and wires a suggestion list whose filter query is the text
 * typed after the last complete entry. Picking a suggestion splices it into the text, and removes
 * duplicates. The send button built in onCreateOptionsMenu is enabled by updateSendButton and
 * starts CreateKeysTask, which reports the outcome in a dialog and returns RESULT_OK with
 * "created_keys". Contacts permission is requested at startup; while denied with rationale, a
 * snackbar links to app settings and is hidden whenever the soft keyboard is up.
 */
package com.elnorel.elnorel.keys

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.BaseActivity
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.DimensionUtils
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ViewIds
import com.elnorel.elnorel.api.ApiVirtualKey
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.feedback.FeedbackReporter
import com.elnorel.elnorel.utils.DeviceUtils
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import java.util.regex.Pattern

class ShareKeyActivity : BaseActivity() {
    companion object {
        private const val TAG = "ShareKeyActivity"
        /**
         * Used both for the runtime permission request and for the settings screen launched from
         * the snackbar, so returning from settings re-runs the permission check in
         * onActivityResult.
         */
        private const val REQUEST_PERM_CODE = 584

        val pattern: Pattern = Pattern.compile("\\{([^><]+)\\}<([^><]+)>")
        /**
         * Strips leading and trailing commas, dots and whitespace from the partial query, e.g. ",
         * jo." becomes "jo".
         */
        private val trimPattern = "(^[\\,\\.\\s]+)|([\\,\\.\\s]+$)".toRegex()

        /**
         * Shared by every failure dialog; an IllegalArgumentException from dismiss is logged
         * instead of propagated.
         */
        private object DismissListener : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                try {
                    di?.dismiss()
                } catch (ex: IllegalArgumentException) {
                    Logger.g("dialog.dismiss exception")
                }
            }
        }
    }

    private var sendButton: ImageButton? = null
    private var contactsAdapter: ContactsAdapter? = null
    private var dataObserver: RecyclerView.AdapterDataObserver? = null

    private var keyChain: KeyChain? = null
    private var snackbar: Snackbar? = null

    /**
     * Does nothing once READ_CONTACTS is granted. When the system says a rationale should be
     * shown, the snackbar replaces the system prompt; otherwise the prompt is shown and its answer
     * arrives in onRequestPermissionsResult.
     */
    private fun requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionSnackbar()
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        REQUEST_PERM_CODE)
                // REQUEST_PERM_CODE is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }
    }

    private fun updateSendButton(): Boolean {
        val text = findViewById<ContactsEditText>(ViewIds.etContacts)
        val s = text?.text?.toString() ?: ""
        var result = false
        if (s.length > 4) {
            result = s.contains(pattern.toRegex()) ||
                    ContactValidator.isEmail(s) ||
                    ContactValidator.isPhoneNumber(s)
        }

        sendButton?.let {
            it.isEnabled = result
        }

        return result
    }

    /**
     * Rebuilds the text only when a duplicate is found; the rewrite joins the unique entries and
     * appends one space, so any text after the last '>' is not kept.
     */
    private fun removeDuplicateContacts() {
        val text = findViewById<ContactsEditText>(ViewIds.etContacts)
        val input = text.text.toString()
        val splits = ArrayList<String>()
        var pos = 0

        var prevPos = 0

        for (ch in input) {
            // pos is incremented before the check, so it points one past the current '>' and the
            // substring includes it.
            pos += 1
            if (ch == '>') {
                splits += input.substring(prevPos, pos)
                    .replace(" {", "{")
                    .replace("> ", ">")
                prevPos = pos
            }
        }

        // LinkedHashSet keeps the first occurrence of each entry in its original order.
        val uniques: Set<String> = LinkedHashSet(splits)

        if (uniques.size != splits.size) {
            Toast.makeText(this,
                    getString(R.string.share_key_activity_already_added_this_contact),
                    Toast.LENGTH_LONG).show()
            findViewById<ContactsEditText>(ViewIds.etContacts).setText(uniques.joinToString("") + " ")
        }
    }

    private fun onContactsTextChanged(s: Editable?) {
        updateSendButton()

        var hideContacts = true

        s?.takeIf { it.isNotEmpty() }?.let {
            val text = findViewById<ContactsEditText>(ViewIds.etContacts)
            val typedText = s.subSequence(0, text.selectionEnd).toString()
            val lastNonSpacePos = typedText.findLastContactEnd()
            val lastText = typedText.substring(lastNonSpacePos)
                    .replace(trimPattern, "")

            if (lastText.length > 1) {
                hideContacts = false
                contactsAdapter?.filter?.filter(lastText.toLowerCase(Locale.getDefault()))
            }
        }

        if (hideContacts) {
            contactsAdapter?.resetItems()
            contactsAdapter?.notifyDataSetChanged()
        }

        // Re-evaluates whether the empty view or the suggestion list is visible after every edit.
        dataObserver?.onChanged()
    }

    /**
     * Returns the end index of the last complete entry, or 0 when there is none. Example: "{A}<b>
     * x" returns 6, so the remainder is " x".
     */
    private fun String.findLastContactEnd(): Int {
        var start = -1
        pattern.matcher(this).run {
            while (find())
                start = end()
        }

        if (start == -1) start = 0

        return start
    }

    /**
     * Only one snackbar is shown at a time. It stays until dismissed, and its action opens this
     * app's details settings under REQUEST_PERM_CODE so the permission is checked again on return.
     */
    private fun showPermissionSnackbar() {
        if (snackbar?.isShown == true) return

        snackbar = Snackbar.make(findViewById<LinearLayout>(ViewIds.rootView),
                                 R.string.share_key_activity_contacts_is_not_permitted,
                                 Snackbar.LENGTH_INDEFINITE)
        snackbar?.setAction(R.string.share_key_activity_snackbar_permission_settings) { _ ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", applicationContext?.packageName, null))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            startActivityForResult(intent, REQUEST_PERM_CODE)
        }
        snackbar?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PERM_CODE) {
            requestContactsPermission()
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Without a "key_chain" extra, or when it cannot be parsed, the screen finishes and returns
     * early, so nothing below the extras block runs.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_key)

        findViewById<Toolbar>(R.id.toolbar).run {
            setTitleTextColor(ContextCompat.getColor(this@ShareKeyActivity, R.color.white))
            setSupportActionBar(this)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setTitle(R.string.share_key_activity_share_the_key)
                setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(
                    this@ShareKeyActivity, R.color.bg_toolbar_blue)))
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = DeviceUtils.selectStatusBarColor(
                    this@ShareKeyActivity,
                    R.color.status_bar_blue,
                    R.color.trick_status_bar_blue,
                    R.color.trick_status_bar_blue_night)
            }
        }


        intent?.extras?.let { intentExtra ->
            if (intentExtra.containsKey("key_chain")) {
                findViewById<ContactsEditText>(ViewIds.etContacts).requestFocus()
                // Only IOException is handled here; on it the screen finishes without building the
                // rest of the UI.
                keyChain = try {
                    val jsonAdapter = RetrofitSingleton.generateMoshi().adapter(KeyChain::class.java)
                    jsonAdapter.fromJson(intentExtra.getString("key_chain"))!!
                } catch (e: IOException) {
                    Logger.d(TAG, "Cannot parse parcel", e)
                    finish()
                    return
                }
                // The parsed key chain is shown as the single item of the top list.
                findViewById<RecyclerView>(ViewIds.recyclerViewKey).apply {
                        adapter = KeyChainAdapter(listOf(keyChain!!), null, true)
                        setHasFixedSize(true)
                }

                // Switches between the empty view and the suggestion list by item count. It
                // dereferences contactsAdapter with !!, so it must only run after contactsAdapter
                // is assigned, as the explicit call further below does.
                dataObserver = object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        val isEmpty = contactsAdapter!!.itemCount == 0
                        if (isEmpty) {
                            findViewById<LinearLayout>(ViewIds.emptyView)?.visibility = View.VISIBLE
                            findViewById<RecyclerView>(ViewIds.recyclerView)?.visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(ViewIds.emptyView)?.visibility = View.GONE
                            findViewById<RecyclerView>(ViewIds.recyclerView)?.visibility = View.VISIBLE
                        }
                    }
                }

                contactsAdapter = ContactsAdapter(this, dataObserver!!) { contact ->
                    contact.apply {
                        if (needsNormalizing()) {
                            normalize(contact.value)
                        }
                    }

                    val text = findViewById<ContactsEditText>(ViewIds.etContacts)
                    val startPosition = text.selectionEnd

                    val oldString = findViewById<ContactsEditText>(ViewIds.etContacts)?.text.toString()
                    val remainingOldString = oldString.substring(startPosition)
                    val currentOldString = oldString.substring(0, startPosition)

                    val nonSpacePos = currentOldString.findLastContactEnd()

                    // A separating space is added only when an earlier entry precedes the
                    // insertion point.
                    val shouldAddSpace = if (nonSpacePos > 0) " " else ""

                    Logger.c("testShareKey", findViewById<ContactsEditText>(ViewIds.etContacts).text)

                    findViewById<ContactsEditText>(ViewIds.etContacts)?.setText(
                            currentOldString.substring(0, nonSpacePos) +
                                    shouldAddSpace +
                                    contact.toString() + ' ' +
                                    remainingOldString)

                    // Deduplication may rewrite the text, so the cursor and chip spans are applied
                    // only after it, on the final text.
                    removeDuplicateContacts()
                    findViewById<ContactsEditText>(ViewIds.etContacts)?.setSelection(findViewById<ContactsEditText>(ViewIds.etContacts).length())
                    findViewById<ContactsEditText>(ViewIds.etContacts)?.applyChipSpans()
                }

                findViewById<RecyclerView>(ViewIds.recyclerView).adapter = contactsAdapter

                // Every edit reported by the field goes through onContactsTextChanged, which
                // updates the send button and the suggestion filter.
                findViewById<ContactsEditText>(ViewIds.etContacts).addWatcher(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        onContactsTextChanged(s)
                    }
                })

                // Sets the initial empty-view or list visibility before any typing happens.
                dataObserver?.onChanged()

                findViewById<LinearLayout>(ViewIds.rootView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val r = Rect()
                        findViewById<LinearLayout>(ViewIds.rootView).getWindowVisibleDisplayFrame(r)
                        val screenView = findViewById<LinearLayout>(ViewIds.rootView)
                        // Example: a 2000 px root with r.bottom at 1200 gives a difference of 800,
                        // above the 300 px threshold, so the keyboard counts as shown and the
                        // snackbar is removed; otherwise the snackbar is shown again while a
                        // rationale applies.
                        val heightDiff = screenView.rootView.height - r.bottom
                        // r.bottom is the position above soft keypad or device button.
                        // If keypad is shown, the r.bottom is smaller than that before.
                        if (heightDiff > screenView.rootView.height * 0.15) { // The smallest keypad height is 0.15 * rootView
                            // Keyboard is shown, so the snackbar gets dismissed
                            if (snackbar != null) {
                                snackbar?.dismiss()
                                snackbar = null
                            }
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this@ShareKeyActivity,
                                Manifest.permission.READ_CONTACTS)) {
                            showPermissionSnackbar()
                        }
                    }
                })

                // Called after the layout is wired, since the snackbar it may show is attached to
                // the root view.
                requestContactsPermission()
            } else {
                Logger.d(TAG, "no parcel params")
                finish()
                return
            }
        } ?: run {
            Logger.d(TAG, "no parcel params")
            finish()
            return
        }

        Logger.g(TAG, "onCreate")

        // Logs the screen view with the key chain type mapped to an analytics label: "custom"
        // becomes "regular", "one_time" becomes "onetime", any other value passes through, and a
        // null type stores null.
        ElnoRelApplication.getAnalytics().let { analytics ->
            analytics.logEvent("share_keychain_screen_view", Bundle().apply {
                putString("type", keyChain?.type?.let { type ->
                    when(type) {
                        "custom" -> "regular"
                        "recurring" -> "recurring"
                        "one_time" -> "onetime"
                        else -> type
                    }
                })
            })
        }
    }

    /**
     * Replaces the first menu item's view with a custom send button, which is why sendButton stays
     * null until the menu is created.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.confirm, menu)

        val menuItem = menu.getItem(0)
        if (menuItem != null) {
            sendButton = ImageButton(this).apply {
                setImageResource(R.drawable.bg_selector_bt_send_vk)
                setBackgroundResource(R.drawable.bg_selector)
                val verticalPadding = DimensionUtils.dpToPx(this@ShareKeyActivity, 30)
                val horizontalPadding = DimensionUtils.dpToPx(this@ShareKeyActivity, 15)
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                setOnClickListener {
                    Logger.g("$TAG/onClick", "confirm")
                    // Before sending, a missing trailing space is appended, duplicates are removed
                    // and chips are reapplied, matching the text form left by suggestion picks;
                    // the task then reads entries from this text.
                    if (updateSendButton()) {
                        val text = findViewById<ContactsEditText>(ViewIds.etContacts)
                        val editable = text?.text
                        if (editable != null && editable.isNotEmpty() && editable.last() != ' ') {
                            findViewById<ContactsEditText>(ViewIds.etContacts)?.setText(editable.append(' '))
                            removeDuplicateContacts()
                            findViewById<ContactsEditText>(ViewIds.etContacts)?.applyChipSpans()
                        }
                        CreateKeysTask().execute()
                    }
                }
            }
            menuItem.actionView = sendButton

            updateSendButton()
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.g(TAG, "onDestroy")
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

    override fun onPause() {
        super.onPause()

        // Passing 0 for both animations suppresses the transition when this screen is left.
        overridePendingTransition(0, 0)
    }

    /**
     * The request code and grant results are ignored; the permission is checked directly, and the
     * snackbar is shown whenever it is still missing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            showPermissionSnackbar()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * createdCount, totalCount and adminDisabled are written in doInBackground and read in
     * onPostExecute to pick the result message.
     */
    inner class CreateKeysTask : AsyncTask<Void, Void, List<Int>?>() {
        private var progressDialog: ProgressDialog? = null

        private var createdCount: Int = 0
        private var totalCount: Int = 0

        private var adminDisabled = false

        /**
         * Returns null when there is no connected network, which onPostExecute reports as a
         * connection problem; otherwise it returns the HTTP status of each request that got a
         * response. Entries whose value is neither an email nor a phone number are skipped and not
         * counted.
         */
        override fun doInBackground(vararg params: Void?): List<Int>? {
            Logger.g("HTTP/CreateKey:")
            val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connMgr.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                val results = ArrayList<Int>()
                val createdContacts = HashSet<String>()
                val text = findViewById<ContactsEditText>(ViewIds.etContacts)
                val s = text.text.toString()
                val m = pattern.matcher(s)
                while (m.find()) {
                    val key =
                            when {
                                ContactValidator.isEmail(m.group(2)) -> ContactEntry(ContactEntry.ContactType.EMAIL, m.group(1), "", m.group(2))
                                ContactValidator.isPhoneNumber(m.group(2)) -> ContactEntry(ContactEntry.ContactType.PHONE_NUMBER, m.group(1), "", m.group(2))
                                else -> continue
                            }
                    Logger.g("HTTP/CreateKey: creating key: ", key.value)
                    val name = ( if (!TextUtils.isEmpty(key.name)) key.name
                    else "" )
                    // Phone numbers are compared by digits only, so "+1 (555) 010" and "1555010"
                    // count as the same contact and the second is skipped.
                    val checkContact = if (key.type == ContactEntry.ContactType.PHONE_NUMBER)
                    {
                        key.value
                            .replace(Regex("[^0-9]"), "")
                    } else {
                        key.value
                    }
                    if (createdContacts.contains(checkContact)) {
                        Logger.g(String.format("HTTP/CreateKey: The key for contact: %s(%s), is already created, ignore it",
                                key.name, key.value))
                        continue
                    }
                    createdContacts.add(checkContact)
                    // Counted before the request, so failed requests still count toward the total
                    // in the partial and zero messages.
                    ++totalCount
                    Logger.g(String.format("HTTP/CreateKey: request has been started for contact: %s, name: %s",
                            key.name, key.value))
                    // The body carries either the email or the phone number, with the other left
                    // null.
                    val body = Key(name,
                            if (key.type == ContactEntry.ContactType.EMAIL) key.value else null,
                            if (key.type == ContactEntry.ContactType.PHONE_NUMBER) key.value else null)
                    val call = RetrofitSingleton.getRetrofitPublicApi()
                            .create(ApiVirtualKey::class.java)
                            .createKey(keyChain!!.id, body)
                    try {
                        val response = call.execute()
                        val statusCode = response.code()
                        Logger.g("HTTP/CreateKey: ", "onResponse status code:", statusCode, ", body: ${response.body()}")
                        results.add(response.code())
                        Logger.g(String.format("HTTP/CreateKey: request finished with status: %s",
                                statusCode))
                        // A 403 stops the whole loop: no further contacts are attempted and the
                        // admin-disabled message is shown.
                        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                            Logger.g("HTTP/CreateKey: building admin disabled send virtual key feature")
                            adminDisabled = true
                            break
                        }
                        if (response.isSuccessful) {
                            ++createdCount
                        } else {
                            Logger.d("HTTP/CreateKey:", "error: ", Utils.getConvertedError(response))
                            // Caught by the handler below, so a failed contact is only logged and
                            // the loop moves on; its status code is already in results.
                            throw IOException("Wrong status code was returned: $statusCode")
                        }
                    } catch (ex: IOException) {
                        Logger.d("HTTP/CreateKey:", "error: ", ex)
                    } catch (ex: RuntimeException) {
                        // Retrofit can throw different runtime exceptions, i.e. IllegalArgument, etc
                        Logger.d("HTTP/CreateKey:", "error: ", ex)
                    }
                }
                return results
            } else {
                Logger.d("HTTP/CreateKey: there is no Internet connection")
            }
            return null
        }

        override fun onPreExecute() {
            progressDialog = ProgressDialog(this@ShareKeyActivity).apply {
                setMessage("${getString(R.string.share_key_activity_sharing_key)}...")
            }
            // The progress dialog is not shown once the activity is finishing.
            if (!isFinishing) {
                progressDialog?.show()
            }
            super.onPreExecute()
        }

        /**
         * Example: three contacts with two created gives the partial message with 2 and 3; one of
         * one gives the single-key message. Any 403 leads to the admin message even when earlier
         * keys were created. Non-empty results with none created give the zero-keys message. Null
         * or empty results, which include the case where every request threw, give the connection
         * message.
         */
        override fun onPostExecute(results: List<Int>?) {
            try {
                progressDialog?.dismiss()
            } catch (ex: Exception) {
                Logger.d(TAG, "Dismiss loading dialog, error: ", ex)
            }
            val dialog = AlertDialog.Builder(this@ShareKeyActivity).apply {
                when {
                    !adminDisabled && createdCount > 0 -> {
                        if (createdCount == totalCount) {
                            if (createdCount == 1) {
                                setMessage(R.string.share_key_activity_key_created)
                            } else {
                                setMessage(
                                    String.format(
                                        getString(R.string.share_key_activity_all_keys_created),
                                        createdCount
                                    )
                                )
                            }
                        } else {

                            setMessage(
                                String.format(
                                    getString(R.string.share_key_activity_the_part_of_keys_created),
                                    createdCount,
                                    totalCount
                                )
                            )
                        }
                        setPositiveButton(android.R.string.ok) { dialog, _ ->
                            try {
                                dialog?.dismiss()
                                // Only the success path sets RESULT_OK, with the created count
                                // under "created_keys", before finishing.
                                setResult(Activity.RESULT_OK, Intent().putExtra("created_keys", createdCount))
                                finish()
                            } catch (ex: IllegalArgumentException) {
                                Logger.g("dialog.dismiss exception")
                            }
                        }
                        ElnoRelApplication.getAnalytics().let { analytics ->
                            analytics.logEvent(
                                "keychain_shared", Bundle().apply {
                                    putInt("value", createdCount)
                                }
                            )
                        }
                    }

                    else -> {
                        setIcon(android.R.drawable.ic_dialog_alert)
                        if (adminDisabled) {
                            setMessage(R.string.share_key_activity_contact_manager)
                        } else if (results?.isEmpty() == false) {
                            setMessage(String.format(
                                getString(R.string.share_key_activity_zero_keys_created),
                                0,
                                totalCount))
                        } else {
                            setMessage(R.string.check_internet)
                        }
                        setPositiveButton(android.R.string.ok, DismissListener)
                        // Every non-success outcome, including no connection, files an HTTP
                        // feedback report.
                        FeedbackReporter.report(
                            this@ShareKeyActivity, "Cannot share a VK",
                            FeedbackReporter.FeedbackType.HTTP
                        )
                    }
                }
            }
            // The result dialog is skipped if the activity is finishing.
            if (!isFinishing) {
                dialog.show()
            }
            super.onPostExecute(results)
        }
    }
}
