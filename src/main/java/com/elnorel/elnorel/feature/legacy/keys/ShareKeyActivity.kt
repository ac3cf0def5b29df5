/*
 * Lets the user enter contacts for a key chain found in the cache, then creates one key per
 * distinct contact through the key API or returns the typed text to the caller. onCreate reads the
 * id from the intent and sets up the suggestion adapter, the text watcher, the keyboard listener
 * and the contacts permission check. Typing runs filterContacts and updateSendButtonState. Picking
 * a suggestion rewrites the field, and later steps parse the text as tokens matching the shared
 * {name}<value> pattern. The send button runs CreateKeysTask, which copies the text on the main
 * thread, sends requests in the background and reports the counts in a dialog.
 */
package com.elnorel.elnorel.feature.legacy.keys

import android.Manifest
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
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.api.services.IVirtualKeyApi
import com.elnorel.elnorel.feature.legacy.feedback.BugCounter
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.KeyChain
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.fullstory.FS
import com.google.android.material.snackbar.Snackbar
import analytics.events.toFirebaseBundle
import app.cache2.CacheManager
import app.databinding.ShareKeyBinding
import org.koin.android.ext.android.getKoin
import app.support.DimensionUtils
import app.support.Logger2
import app.support.ResponseUtils
import app.support.getThemeColor
import contacts.ActionModeListener
import contacts.ContactValidator
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import java.util.regex.Pattern

class ShareKeyActivity : BaseActivity(ScreenId.SHARE_VIRTUAL_KEY) {
    companion object {
        private val CONTACT_PATTERN = Pattern.compile("\\{([^><]+)\\}<([^><]+)>")
        /**
         * Matches runs of commas, dots and whitespace at either end of a string, so ", jo " is
         * trimmed to "jo".
         */
        private val SURROUNDING_SEPARATORS = "(^[\\,\\.\\s]+)|([\\,\\.\\s]+$)".toRegex()

        /**
         * Exposes the same compiled pattern as CONTACT_PATTERN to code outside the companion.
         */
        val pattern: Pattern
            get() = CONTACT_PATTERN
    }

    /**
     * Set in onCreate and cleared in onDestroy. The binding getter throws if it is read outside
     * that window.
     */
    private var _binding: ShareKeyBinding? = null
    /**
     * Feeds the suggestion list. Its click callback writes the chosen contact into the text field.
     */
    private var adapter: ContactViewAdapter? = null

    /**
     * Created in onCreateOptionsMenu, so it is null until the menu exists. Every null-safe use
     * before then does nothing.
     */
    private var sendButton: ImageButton? = null

    /**
     * Holds the permission snackbar so the keyboard listener can dismiss it and
     * showContactsPermissionSnackbar can avoid showing a second one.
     */
    private var permissionSnackbar: Snackbar? = null
    /**
     * Shows the empty view when the adapter has no items and the list otherwise. It is also called
     * directly after each filter pass, not only through adapter notifications.
     */
    private var adapterObserver: RecyclerView.AdapterDataObserver? = null
    private var keyChain: KeyChain? = null
    /**
     * Resolved from Koin on first use, so the repository is only looked up when an event is
     * logged.
     */
    private val analyticsRepositoryLazy: Lazy<AnalyticsRepository> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get()
    }

    private fun getAnalyticsRepository(): AnalyticsRepository = analyticsRepositoryLazy.value

    /**
     * Holds the "key_chain" extra. The value serves as the cache lookup id, and
     * onCreateOptionsMenu compares it with a literal to choose between returning text and creating
     * keys.
     */
    private var keyChainJson: String? = ""

    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ShareKeyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        maskContactInput()

        binding.toolbar.apply {
            setTitleTextColor(ContextCompat.getColor(this@ShareKeyActivity, R.color.visitors_title))
            setSupportActionBar(this)
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back_arrow_bmx)
            setTitle(R.string.share_key_activity_share_the_key)
            setBackgroundDrawable(ColorDrawable(
                    ContextCompat.getColor(this@ShareKeyActivity, R.color.visitors_toolbar)
            ))
        }

        window.statusBarColor = getThemeColor(R.color.status_bar_blue, R.color.trick_status_bar_blue, R.color.trick_status_bar_blue_night)
        val extras = intent?.extras
        // Without the extra there is no key chain to share, so the screen closes before any view
        // is wired.
        if (extras == null || !extras.containsKey("key_chain")) {
            Logger2.error("ShareKeyActivity", "no parcel params")
            finish()
            return
        }

        binding.contactsEditText.requestFocus()

        keyChainJson = extras.getString("key_chain")
        // Each return inside this with block leaves onCreate, so nothing below it runs with a null
        // keyChain.
        with(CacheManager.findKeyChainById(keyChainJson)) {
            if (!isPresent) {
                finish()
                return
            }

            keyChain = get()
            binding.recyclerViewKey.apply {
                // The top list shows only the single key chain being shared.
                adapter = ActionModeListener(listOf(keyChain!!), null, true)
                setHasFixedSize(true)
            }

            adapterObserver = object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    // The adapter field is read when the observer fires, not when the observer is
                    // created, so it sees the ContactViewAdapter assigned below.
                    when (adapter?.itemCount!!) {
                        0 -> {
                            binding.emptyView.visibility = View.VISIBLE
                            binding.recyclerView.visibility = View.GONE
                        }
                        else -> {
                            binding.emptyView.visibility = View.GONE
                            binding.recyclerView.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // The callback rebuilds the text as: the text before the cursor up to the end of the
            // last complete token, then a space if such a token exists, then the contact and a
            // space, then the text after the cursor. Any partial query typed after the last token
            // is dropped.
            adapter = ContactViewAdapter(this@ShareKeyActivity, adapterObserver!!) { contact ->
                // If we didn't find a name for the contact use the given email/phone
                if (contact.unknown) {
                    contact.userName = contact.value
                }

                val selectionEnd = binding.contactsEditText.selectionEnd
                val textAfterCursor = binding.contactsEditText.text.toString().substring(selectionEnd)

                val editTextTextBeforeCursor = binding.contactsEditText.text.toString().substring(0, selectionEnd)
                val lastContactIndex = findLastContactEnd(editTextTextBeforeCursor)
                // A space is inserted only after an earlier token; a contact placed at position 0
                // gets no leading space.
                val space = if (lastContactIndex > 0) " " else ""

                Logger2.debug("testShareKey", binding.contactsEditText.text)
                binding.contactsEditText.setText(editTextTextBeforeCursor.substring(0, lastContactIndex) + space + contact + " " + textAfterCursor)

                // Runs before the cursor is moved, because removeDuplicateContacts may replace the
                // whole text.
                removeDuplicateContacts()

                binding.contactsEditText.apply {
                    // Puts the cursor at the end so the next typed query follows the last token.
                    setSelection(length())
                }

                binding.contactsEditText.replaceContactsWithChips()
            }

            binding.recyclerView.adapter = adapter
            binding.contactsEditText.addTrackedTextWatcher(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    filterContacts(editable)
                }

                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // Runs once by hand so the empty view is correct before any text is typed.
            adapterObserver?.onChanged()
            binding.contentLayout.viewTreeObserver.addOnGlobalLayoutListener {
                val r = Rect()

                binding.contentLayout.getWindowVisibleDisplayFrame(r)
                val screenHeight = binding.contentLayout.rootView.height

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - r.bottom
                // For example, with a root height of 2000 and r.bottom at 1400, keypadHeight is
                // 600, which is above 300, so the keyboard counts as open.
                if (keypadHeight > screenHeight * 0.15) {
                    // if more than 15% of the screen so we can consider this is keypad launched
                    if (permissionSnackbar != null) {
                        permissionSnackbar?.dismiss()
                        permissionSnackbar = null
                    }
                } else {
                    // keypad has hidden
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this@ShareKeyActivity,
                                    Manifest.permission.READ_CONTACTS)) {
                        // if can't ask contacts permission without learning more clicking
                        showContactsPermissionSnackbar()
                    }
                }
            }

            // Runs after the listeners are attached, so a snackbar shown here can be dismissed by
            // the layout listener.
            checkContactsPermission()

            Logger2.info("ShareKeyActivity", "onCreate")
            // The custom kind is reported as "regular". Any other kind, including null, is passed
            // through unchanged.
            getAnalyticsRepository().logEventToPlatforms(
                    eventId = EventId.SHARE_KEYCHAIN_SCREEN_VIEW,
                    bundle = mapOf(
                            ParamId.TYPE to when (keyChain?.kind) {
                                "custom" -> "regular"
                                "onetime" -> "onetime"
                                "recurring" -> "recurring"
                                else -> keyChain?.kind
                            },
                    ).toFirebaseBundle()
            )
        }
    }

    private fun findLastContactEnd(text: String): Int {
        val m = pattern.matcher(text)
        var i = -1

        while (m.find()) {
            i = m.end()
        }

        if (i == -1) {
            return 0
        }

        return i
    }

    /**
     * Splits the text after every '>' and rewrites it only if two tokens are equal. Text after the
     * last '>' is dropped on rewrite; the tokens keep their first order.
     */
    private fun removeDuplicateContacts() {
        val text = binding.contactsEditText.text.toString()
        val split = mutableListOf<String>()

        var start = 0
        for (end in text.indices) {
            if (text[end] == '>') {
                val chunk = text.substring(start, end + 1)
                split += chunk.replace(" {", "{").replace("> ", ">")
                start = end + 1
            }
        }

        // LinkedHashSet removes repeats while keeping first-seen order. A size difference means at
        // least one chunk appeared twice.
        val chunkSet: Set<String> = LinkedHashSet(split)
        if (chunkSet.size != split.size) {
            Toast.makeText(this@ShareKeyActivity, getString(R.string.share_key_activity_already_added_this_contact), Toast.LENGTH_LONG).show()
            // The rebuilt text ends with a space so the next entry starts a new token.
            binding.contactsEditText.setText(chunkSet.joinToString(separator = "") + " ")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.confirm, menu)
        // Only the first item of the confirm menu is used; the custom button replaces its view.
        menu.getItem(0)?.let { item ->
            sendButton = ImageButton(this).apply {
                setImageResource(R.drawable.ic_send_vk)
                setBackgroundResource(R.drawable.bg_selector)
                // The vertical padding is 30dp and the horizontal padding is 15dp.
                val padding = DimensionUtils.dpToPx(this@ShareKeyActivity, 30)
                val horizontalPadding = DimensionUtils.dpToPx(this@ShareKeyActivity, 15)
                setPadding(horizontalPadding, padding, horizontalPadding, padding)

                setOnClickListener {
                    Logger2.info("ShareKeyActivity/onClick", "confirm")
                    // The state is checked again on click, because text could have changed without
                    // the button being refreshed.
                    if (!updateSendButtonState()) return@setOnClickListener
                    binding.contactsEditText.text?.let { editable ->
                        if (editable.isNotEmpty() && editable.last() != ' ') {
                            binding.contactsEditText.setText(editable.append(' '))
                            removeDuplicateContacts()
                            binding.contactsEditText.replaceContactsWithChips()
                        }
                    }

                    // For this id, no keys are created. The raw field text is returned under
                    // "visitors" and the screen closes.
                    if (keyChainJson == "99999") {
                        Intent().let { intent ->
                            intent.putExtra("visitors", binding.contactsEditText.text.toString())
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    } else {
                        CreateKeysTask().execute()
                    }
                }
            }

            item.actionView = sendButton
            // Sets the initial enabled state as soon as the button exists, because text may
            // already be present.
            updateSendButtonState()
        }

        return true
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

    override fun onDestroy() {
        super.onDestroy()
        Logger2.info("ShareKeyActivity", "onDestroy")
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Passing zero for both animations turns off the transition when the screen is paused.
        overridePendingTransition(0, 0)
    }

    private fun filterContacts(editable: Editable?) {
        updateSendButtonState()

        var clearView = true

        editable?.let {
            if (it.isNotEmpty()) {
                val editTextTextBeforeCursor: String = it.subSequence(0, binding.contactsEditText.selectionEnd).toString()
                val lastContactIndex = findLastContactEnd(editTextTextBeforeCursor)
                val lastChunk = editTextTextBeforeCursor.substring(lastContactIndex).replace(SURROUNDING_SEPARATORS, "")

                // A one-character query does not filter; the list is cleared instead. Filtering
                // starts at two characters, lowercased in the default locale.
                if (lastChunk.length > 1) {
                    adapter?.filter?.filter(lastChunk.lowercase(Locale.getDefault()))
                    clearView = false
                }
            }
        }

        if (clearView) {
            adapter?.clear()
            adapter?.notifyDataSetChanged()
        }

        // Updates the empty view immediately after clearing or starting a filter.
        adapterObserver?.onChanged()
    }

    private fun updateSendButtonState(): Boolean {
        val contentText = binding.contactsEditText.text?.toString().orEmpty()
        // The text must be longer than four characters. It must also contain at least one token,
        // or as a whole be a valid email or phone number. For example, "a@b." is rejected for
        // length alone.
        val enable = contentText.length > 4 &&
                (contentText.contains(CONTACT_PATTERN.toRegex())
                        || ContactValidator.matchesEmail(contentText)
                        || ContactValidator.isValidPhoneNumber(contentText))

        sendButton?.isEnabled = enable
        return enable
    }

    /**
     * Called from onCreate right after the binding is set, so the text field already exists.
     */
    private fun maskContactInput() {
        FS.mask(binding.contactsEditText)
    }

    /**
     * Tallies successful and attempted requests and records whether a 403 was returned. showResult
     * reads these fields after the background work ends.
     */
    private inner class CreateKeysTask : AsyncTask<Void, Void, List<Int>>() {
        private var progressDialog: ProgressDialog? = null

        private var successCount = 0
        private var requestCount = 0
        private var adminDisabled = false
        /**
         * Copied from the text field in onPreExecute, on the main thread, so the background step
         * only reads this string.
         */
        private var contactsText = ""

        override fun onPreExecute() {
            contactsText = binding.contactsEditText.text.toString()
            progressDialog = ProgressDialog(this@ShareKeyActivity).apply {
                setMessage("${getString(R.string.share_key_activity_sharing_key)}...")
            }

            // A dialog is not shown on a closing activity; showResult still tries to dismiss it.
            if (!isFinishing) {
                progressDialog?.show()
            }

            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): List<Int>? =
                createKeys(*params)

        override fun onPostExecute(responseStatuses: List<Int>?) {
            showResult(responseStatuses)
        }

        /**
         * Returns null when there is no connected network. When connected, it returns the list of
         * status codes received, which is empty if no token yields a request.
         */
        private fun createKeys(vararg params: Void?): List<Int>? {
            Logger2.info("HTTP/CreateKey:")

            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetworkInfo
            var creationStatuses: MutableList<Int>? = null

            if (network != null && network.isConnected) {
                creationStatuses = mutableListOf()
                val requestedKeys = HashSet<String>()
                val matcher = pattern.matcher(contactsText)

                while (matcher.find()) {
                    // Group 2 is the contact value. It decides the type, and a value that is
                    // neither an email nor a phone number is skipped without counting as a
                    // request.
                    val contactValue = matcher.group(2)!!
                    val type =
                            when {
                                ContactValidator.matchesEmail(contactValue) -> ChipsContact.Type.EMAIL
                                ContactValidator.isValidPhoneNumber(contactValue) -> ChipsContact.Type.PHONE_NUMBER
                                else -> continue
                            }

                    val contact = ChipsContact(type, matcher.group(1), "", contactValue)
                    Logger2.info("HTTP/CreateKey: creating key: ", contactValue)

                    val phoneRegex = "[^0-9]".toRegex()
                    // Phone numbers are compared by digits only. For example, "+1 (555) 010" and
                    // "1555010" both become "1555010" and produce a single request.
                    val uniqueId = if (contact.type == ChipsContact.Type.PHONE_NUMBER) contact.value.replace(phoneRegex, "") else contact.value

                    if (requestedKeys.contains(uniqueId)) {
                        Logger2.info(String.format("HTTP/CreateKey: The key for contact: %s(%s), is already created, ignore it", contact.userName, contact.value))
                        continue
                    }

                    requestedKeys.add(uniqueId)
                    requestCount++

                    Logger2.info(String.format("HTTP/CreateKey: request has been started for contact: %s, name: %s", contact.userName, contact.value))

                    val key = Key(
                            if (TextUtils.isEmpty(contact.userName)) "" else contact.userName,
                            if (contact.type == ChipsContact.Type.EMAIL) contact.value else null,
                            if (contact.type == ChipsContact.Type.PHONE_NUMBER) contact.value else null
                    )
                    val virtualKeyInterface = RetrofitSingleton.getRetrofitPublicApi().create(IVirtualKeyApi::class.java)
                    val call = virtualKeyInterface.createKey(keyChain!!.id, key)

                    try {
                        val response = call.execute()

                        val statusCode = response.code()
                        Logger2.info("HTTP/CreateKey: ", "onResponse status code:", statusCode, ", body: ${response.body()}")
                        // Each received code is recorded, including 403 and other error codes,
                        // before it is classified.
                        creationStatuses.add(response.code())

                        Logger2.info(String.format("HTTP/CreateKey: request finished with status: %s", statusCode))

                        // A 403 stops the loop. Contacts after it get no request, and showResult
                        // shows the admin message even if earlier keys were created.
                        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                            Logger2.info("HTTP/CreateKey: building admin disabled send virtual key feature")
                            adminDisabled = true
                            break
                        }
                        if (response.isSuccessful) {
                            successCount++
                        } else {
                            Logger2.error("HTTP/CreateKey:", "error: ", ResponseUtils.getErrorBodyString(response))
                            // Thrown into the catch just below. The failure is logged and the loop
                            // moves on to the next contact.
                            throw IOException("Wrong status code was returned: $statusCode")
                        }
                    } catch (e: IOException) {
                        Logger2.error("HTTP/CreateKey:", "error: ", e)
                    } catch (e: RuntimeException) {
                        Logger2.error("HTTP/CreateKey:", "error: ", e)
                    }
                }
            } else {
                Logger2.error("HTTP/CreateKey: there is no Internet connection")
            }

            return creationStatuses
        }

        private fun showResult(responseStatuses: List<Int>?) {
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
                Logger2.error("ShareKeyActivity", "Dismiss loading dialog, error: ", e)
            }

            val builder = AlertDialog.Builder(this@ShareKeyActivity)
            // Success messages need at least one created key and no 403. For example, 2 created
            // out of 3 requests gives the partial message with 2 and 3.
            if (!adminDisabled && successCount > 0) {
                if (successCount == requestCount) {
                    when (successCount) {
                        1 -> builder.setMessage(R.string.share_key_activity_key_created)
                        else -> builder.setMessage(String.format(getString(R.string.share_key_activity_all_keys_created), successCount))
                    }
                } else {
                    builder.setMessage(String.format(getString(R.string.share_key_activity_the_part_of_keys_created), successCount, requestCount))
                }
                // Only the success dialog closes the screen, returning the number of created keys
                // as "created_keys".
                builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                    try {
                        dialog?.dismiss()
                        Intent().let { intent ->
                            intent.putExtra("created_keys", successCount)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    } catch (e: IllegalArgumentException) {
                        Logger2.info("dialog.dismiss exception")
                    }
                }

                getAnalyticsRepository().logEventToPlatforms(
                    eventId = EventId.KEYCHAIN_SHARED,
                    bundle = mapOf(ParamId.VALUE to successCount).toFirebaseBundle(),
                )
            } else {
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                if (adminDisabled) {
                    builder.setMessage(R.string.share_key_activity_contact_manager)
                } else if (responseStatuses != null) {
                    builder.setMessage(String.format(getString(R.string.share_key_activity_zero_keys_created), 0, requestCount))
                } else {
                    builder.setMessage(R.string.check_internet)
                }
                builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                    try {
                        dialog?.dismiss()
                    } catch (e: IllegalArgumentException) {
                        Logger2.info("dialog.dismiss exception")
                    }
                }
                // Counted for every failure path, including the admin-disabled case.
                BugCounter.countError(this@ShareKeyActivity, "Cannot share a VK", BugCounter.CounterType.HTTP)
            }
            // Showing a dialog on a finishing activity is skipped.
            if (!isFinishing) {
                builder.show()
            }
            super.onPostExecute(responseStatuses)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 584 is also the code for the settings screen opened from the snackbar. Returning from
        // settings checks the permission again.
        if (requestCode == 584) {
            checkContactsPermission()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // After a denial, explains the need for the permission when the system allows it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this@ShareKeyActivity,
                        Manifest.permission.READ_CONTACTS)) {
            showContactsPermissionSnackbar()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Does nothing once the permission is granted. Otherwise it shows the explanation snackbar or
     * makes the system request, also with code 584.
     */
    private fun checkContactsPermission() {
        if (ContextCompat.checkSelfPermission(this@ShareKeyActivity,
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this@ShareKeyActivity,
                            Manifest.permission.READ_CONTACTS)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response!
                showContactsPermissionSnackbar()
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this@ShareKeyActivity, arrayOf(Manifest.permission.READ_CONTACTS),
                        584)
            }
        }
    }

    private fun showContactsPermissionSnackbar() {
        // Returns early so repeated calls from the layout listener do not stack snackbars.
        if (permissionSnackbar?.isShown == true) return

        permissionSnackbar = Snackbar.make(binding.contentLayout,
                R.string.share_key_activity_contacts_is_not_permitted, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.share_key_activity_snackbar_permission_settings) {
                    // Opens this app's details screen in system settings, where the user can grant
                    // the contacts permission by hand.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", applicationContext?.packageName, null))
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    startActivityForResult(intent, 584)
                }

        permissionSnackbar?.show()
    }
}
