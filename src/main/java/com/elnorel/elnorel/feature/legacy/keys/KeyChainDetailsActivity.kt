/*
 * Shows one key chain, looked up in CacheManager by the ID passed in the launching intent, and
 * lists its virtual keys in a selectable list. Keys are fetched from the server by loadKeys when
 * the screen is created, after a successful share result and after selected keys are removed. Each
 * refresh replaces the adapter's keys and then calls the observer by hand so the empty view
 * matches the list. Selecting keys opens a contextual action mode whose delete action removes them
 * on a background thread. The floating button, hidden for expired chains, opens a bottom dialog
 * that can start ShareKeyActivity for a result or delete the whole chain, which drops it from the
 * cache and finishes with RESULT_OK.
 */
package com.elnorel.elnorel.feature.legacy.keys

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.KeyChain
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.api.services.IVirtualKeyApi
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.utils.KeyboardUtils
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.Logger2
import java.io.IOException
import kotlin.concurrent.thread
import app.databinding.KeyChainDetailsBinding
import com.elnorel.elnorel.feature.legacy.keys.ShareKeyActivity
import com.elnorel.elnorel.legacy.keys.KeyDetailsBottomDialog
import contacts.ActionModeListener
import contacts.ContactsAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.cache2.CacheManager

/**
 * Shows a key chain with its virtual keys; keys can be shared, selected and removed,
 * or the whole chain deleted.
 */
class KeyChainDetailsActivity : BaseActivity(null) {

    /**
     * Built in onCreate and holds the selection state; its selected IDs decide which keys
     * removeSelectedKeys deletes.
     */
    private var adapter: ContactsAdapter? = null
    /**
     * Resolved from the cache in onCreate, and later code dereferences it with !!. loadKeys
     * updates only the adapter, so this field keeps the cached copy, and its isExpired flag stays
     * as it was at startup.
     */
    private var keyChain: com.elnorel.elnorel.model.dto.KeyChain? = null
    private lateinit var binding: KeyChainDetailsBinding
    /**
     * The raw ID from the intent, forwarded unchanged to ShareKeyActivity.
     */
    private var keyChainId: String? = null
    /**
     * Invoked directly by this class after data changes, in onCreate and loadKeys, rather than
     * through adapter notifications.
     */
    private var observer: RecyclerView.AdapterDataObserver? = null
    /**
     * Non-null only while the contextual mode is on screen; onDestroyActionMode resets it so the
     * next selection starts a fresh mode.
     */
    private var actionMode: ActionMode? = null

    /**
     * Requires keyChain to be set, so it can only run after onCreate has resolved it. A
     * non-cancelable progress dialog blocks the screen until the asynchronous request answers.
     */
    private fun loadKeys() {
        val dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setMessage("${getString(R.string.key_chain_details_activity_update_wait)}...")
        dialog.show()

        val vkApi = RetrofitSingleton.getRetrofitPublicApi().create(IVirtualKeyApi::class.java)
        vkApi.getKeys(keyChain!!.id)
            .enqueue(object : Callback<KeyChain> {
                override fun onFailure(call: Call<KeyChain>, t: Throwable) {
                    Logger2.error("KeyChainDetailsActivity/updateKeys: ", "onFailure: ", t.message)
                    // The dialog is dismissed only while the activity is not finishing; a failure
                    // leaves the current list untouched.
                    if (!isFinishing) {
                        dialog.dismiss()
                    }
                }

                override fun onResponse(call: Call<KeyChain>, response: Response<KeyChain>) {
                    if (!isFinishing) {
                        dialog.dismiss()
                    }

                    // This local shadows the field, which is not updated with the fetched chain.
                    val keyChain = response.body()

                    Logger2.info(
                        "KeyChainDetailsActivity/updateKeys: ",
                        "onResponse: status=",
                        response.code(),
                        " body: $keyChain"
                    )

                    // A successful status with an empty body is treated the same as an error
                    // response.
                    if (response.isSuccessful && keyChain != null) {
                        adapter?.replaceKeys(keyChain.virtualKeys)

                        // The observer is not registered with the adapter, so it is called here to
                        // switch between the list and the empty view.
                        observer?.onChanged()
                    } else {
                        Logger2.error(
                            "KeyChainDetailsActivity/updateKeys: ",
                            "Bad response",
                            Utils.getConvertedError(response)
                        )
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the share screen triggers a reload; a cancelled share leaves the
        // list as it is.
        if (requestCode == REQUEST_CODE_SHARE_KEY) {
            if (resultCode == Activity.RESULT_OK) {
                loadKeys()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = KeyChainDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.let {
            it.setTitleTextColor(ContextCompat.getColor(this@KeyChainDetailsActivity, R.color.visitors_title))
            setSupportActionBar(it)

            supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow_bmx)
            }
        }

        // Setting the status bar color needs API 21 or later; older devices keep the theme
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = KeyboardUtils.getThemedColor(
                this,
                R.color.status_bar_blue,
                R.color.trick_status_bar_blue,
                R.color.trick_status_bar_blue_night
            )
        }

        val extras = intent?.extras
        // Without the extra, the else branch logs the problem and closes the screen.
        if (extras != null && extras.containsKey(PARAM_KEY_CHAIN)) {
            keyChainId = extras.getString(PARAM_KEY_CHAIN)

            // An unknown ID finishes the activity and returns before any list or button is wired.
            val optionalKeyChain = CacheManager.findKeyChainById(keyChainId)
            if (optionalKeyChain.isPresent) {
                keyChain = optionalKeyChain.get()
            } else {
                Logger2.error(TAG, "KeyChain not found, ID is: $keyChainId")
                finish()
                return
            }

            // The upper list shows just this one chain in simple mode, with no click handling.
            binding.recyclerViewContacts.adapter = ActionModeListener(listOf(keyChain!!), clickListener = null, simpleMode = true)
            binding.recyclerViewContacts.setHasFixedSize(true)

            // Each tap toggles that row and then reconciles the action mode with the new count.
            // For example, the first selection (count 1, no mode) starts the mode. Deselecting the
            // last row (count 0) finishes it, and onDestroyActionMode then clears the selection
            // and nulls the field.
            adapter = ContactsAdapter(this, null) { virtualKey, _, position ->
                adapter?.toggleSelection(position)

                val hasSelectedItems = (adapter?.getSelectedCount() ?: 0) > 0
                if (hasSelectedItems && actionMode == null) {
                    actionMode = startSupportActionMode(object : ActionMode.Callback {
                        // Holds the status bar color from before the mode started, so
                        // onDestroyActionMode can restore it.
                        private var statusBarColor: Int = 0

                        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                            mode?.menuInflater?.inflate(R.menu.menu_main_calls_delete, menu)

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                statusBarColor = window.statusBarColor
                                window.statusBarColor =
                                    ContextCompat.getColor(this@KeyChainDetailsActivity, R.color._843237)
                            }

                            return true
                        }

                        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                            menu?.findItem(R.id.action_delete)
                                ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                            return true
                        }

                        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                            if (item?.itemId == R.id.action_delete) {
                                removeSelectedKeys()
                            }

                            // Returning false keeps the mode open after delete; removeSelectedKeys
                            // finishes it only when at least one key was removed.
                            return false
                        }

                        override fun onDestroyActionMode(mode: ActionMode?) {
                            // Leaving the mode by any route, including back, drops every
                            // selection.
                            adapter?.clearSelection()
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                window.statusBarColor = statusBarColor
                            }

                            actionMode = null
                        }
                    })
                } else if (!hasSelectedItems && actionMode != null) {
                    actionMode?.finish()
                }

                // The title is rebuilt on each tap as the count followed by the selected-label
                // string.
                actionMode?.title = "${adapter?.getSelectedCount()} ${getString(R.string.key_chain_details_activity_selected)}"
            }
            binding.recyclerViewKeys.adapter = adapter


            // An itemCount of 0 shows the empty view and hides both the list and its header; any
            // other count does the reverse.
            observer = object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    if (adapter?.itemCount == 0) {
                        binding.emptyView.visibility = View.VISIBLE
                        binding.recyclerViewKeys.visibility = View.GONE
                        binding.listHeader.visibility = View.GONE
                    } else {
                        binding.emptyView.visibility = View.GONE
                        binding.recyclerViewKeys.visibility = View.VISIBLE
                        binding.listHeader.visibility = View.VISIBLE
                    }
                }
            }
            // Run once before the first fetch so the initial visibility matches the adapter's
            // starting contents.
            observer?.onChanged()

            loadKeys()

            // For an expired chain the button is hidden and no click listener is set, so neither
            // sharing nor chain deletion is reachable from here.
            if (keyChain?.isExpired == true) {
                binding.fab.hide()
            } else {
                binding.fab.show()

                binding.fab.setOnClickListener { view ->
                    showKeyDetailsDialog(this, view)
                }
            }
        } else {
            Logger2.error(TAG, "no parcel params")
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        // Suppresses the transition animation when the screen leaves the foreground.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()

        // The screen is tracked only for a chain known to be unexpired; a null chain, for example
        // during an early finish, is skipped.
        if (keyChain?.isExpired == false) {
            val screenName = "Access - Active Visitors - Key Details"
            AnalyticsTracker2.trackScreen(screenName, this.javaClass.simpleName)
        }
    }

    /**
     * Runs one blocking delete request per selected ID, in sequence on a worker thread, and counts
     * the successes. A failed response or exception is logged and the loop moves on, so the
     * remaining keys are still attempted.
     */
    fun removeSelectedKeys() {
        ProgressDialog(this).apply {
            setCancelable(false)
            setMessage("${getString(R.string.key_chain_details_activity_wait_remove_selection)}...")
            show()
        }.let { progress ->
            thread {
                var removedCount = 0

                val virtualKeyApi =
                    RetrofitSingleton.getRetrofitPublicApi().create(IVirtualKeyApi::class.java)

                adapter?.getSelectedIds()?.let { set ->
                    set.map { virtualKeyApi.deleteKey(keyChain!!.id, it as String) }
                        .forEach {
                            try {
                                val response = it.execute()

                                Logger2.info("KeyChainDetailsActivity/deleteKey:", "response code:", response.code())
                                if (response.isSuccessful) {
                                    ++removedCount
                                } else {
                                    Logger2.error(
                                        "KeyChainDetailsActivity/deleteKey:",
                                        "Error:",
                                        Utils.getConvertedError(response)
                                    )
                                }
                            } catch (io: IOException) {
                                Logger2.error("KeyChainDetailsActivity/deleteKey:", "error:", io)
                            } catch (e: RuntimeException) {
                                Logger2.error("KeyChainDetailsActivity/deleteKey:", "error:", e)
                            }
                        }
                }

                // The results are handled on the UI thread, and skipped entirely if the activity
                // is already finishing.
                runOnUiThread {
                    if (!isFinishing) {
                        progress.dismiss()
                        Toast.makeText(
                            this@KeyChainDetailsActivity,
                            "${removedCount} ${getString(R.string.key_chain_details_activity_vk_s_removed)}",
                            Toast.LENGTH_SHORT
                        ).show()

                        // For example, with 3 keys selected and 2 deleted, the toast shows 2, the
                        // mode closes and the list reloads. If none are deleted, the selection and
                        // mode stay so the user can retry.
                        if (removedCount > 0) {
                            adapter?.clearSelection()
                            actionMode?.finish()
                            loadKeys()
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra key carrying the chain ID, both when this activity is launched and when it
         * launches ShareKeyActivity.
         */
        const val PARAM_KEY_CHAIN = "key_chain"
        /**
         * Matched in onActivityResult to recognise the result from the share screen.
         */
        const val REQUEST_CODE_SHARE_KEY = 45
        private const val TAG = "KeyChainDetailsActivity"

        /**
         * Wires the bottom dialog's three actions to the activity; the copy action only closes the
         * dialog.
         */
        private fun showKeyDetailsDialog(activity: KeyChainDetailsActivity, view: View) {
            val bottomDialog = KeyDetailsBottomDialog().apply {
                addPeopleListener = View.OnClickListener {
                    startShareKeyActivity(activity, this, it)
                }

                copyKeyListener = View.OnClickListener {
                    dismissDialog(this, it)
                }

                deleteKeyListener = View.OnClickListener {
                    deleteKeyChain(activity, this, it)
                }
            }
            bottomDialog.show(activity.supportFragmentManager, bottomDialog.tag)
        }

        private fun dismissDialog(dialog: KeyDetailsBottomDialog, view: View) {
            dialog.dismiss()
        }

        /**
         * Refuses to share an expired chain, showing a toast and closing the dialog. A null chain
         * skips this check and still launches the share screen.
         */
        private fun startShareKeyActivity(
            activity: KeyChainDetailsActivity,
            keyDetailDialog: KeyDetailsBottomDialog,
            view: View
        ) {
            val intent = Intent(activity, ShareKeyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

            activity.keyChain?.let {
                if (it.isExpired) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.key_chain_details_activity_already_expired_key),
                        Toast.LENGTH_SHORT
                    ).show()
                    keyDetailDialog.dismiss()
                    return
                }
            }

            // Only the ID is passed, so the share screen is expected to resolve the chain by that
            // ID itself.
            intent.putExtra(PARAM_KEY_CHAIN, activity.keyChainId)
            activity.startActivityForResult(intent, REQUEST_CODE_SHARE_KEY)
            keyDetailDialog.dismiss()
        }

        /**
         * Deletes the entire chain on the server. A null chain just closes the dialog. Unlike the
         * other progress dialogs, this one is not made non-cancelable.
         */
        private fun deleteKeyChain(
            activity: KeyChainDetailsActivity,
            keyDetailDialog: KeyDetailsBottomDialog,
            view: View
        ) {
            val keyChain = activity.keyChain
            if (keyChain == null) {
                keyDetailDialog.dismiss()
                return
            }

            val dialog = ProgressDialog(activity)
            dialog.setMessage(activity.getString(R.string.key_chain_details_activity_delete_key_wait))
            dialog.show()

            val vkApi = RetrofitSingleton.getRetrofitPublicApi().create(IVirtualKeyApi::class.java)
            vkApi.deleteChain(keyChain.id)
                .enqueue(object : Callback<Void?> {
                    override fun onFailure(call: Call<Void?>, t: Throwable) {
                        Logger2.error("KeyChainDetailsActivity/delter:", "Cannot delete the key: ${activity.keyChain?.id}", t)

                        if (!activity.isFinishing) {
                            Toast.makeText(activity, R.string.internet_problems, Toast.LENGTH_SHORT).show()
                            dialog.dismiss()
                        }
                    }

                    override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                        Logger2.info(
                            "KeyChainDetailsActivity/delete:",
                            "Removed the key: ${activity.keyChain?.id}, http code: ${response.code()}"
                        )

                        if (response.isSuccessful) {
                            // The result is set and the cache entry removed even if the activity
                            // is already finishing, so the caller can still see the deletion.
                            activity.setResult(Activity.RESULT_OK)
                            CacheManager.removeKeyChain(activity.keyChain)

                            if (!activity.isFinishing) {
                                Toast.makeText(
                                    activity,
                                    R.string.key_chain_details_activity_init_value_vk_s_removed,
                                    Toast.LENGTH_SHORT
                                ).show()

                                dialog.dismiss()
                                activity.finish()
                            }
                        } else {
                            Logger2.error(
                                "KeyChainDetailsActivity/delter:",
                                "Cannot delete the key: ${activity.keyChain?.id}, error: ${Utils.getConvertedError(
                                    response
                                )}"
                            )

                            if (!activity.isFinishing) {
                                Toast.makeText(activity, R.string.internet_problems, Toast.LENGTH_SHORT).show()
                            }
                        }

                        // Covers the error branch, which shows a toast without dismissing the
                        // progress dialog.
                        if (!activity.isFinishing) {
                            dialog.dismiss()
                        }
                    }
                })

            // The bottom dialog closes right after the request is queued, without waiting for its
            // answer.
            keyDetailDialog.dismiss()
        }
    }
}
