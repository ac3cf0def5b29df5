/*
 * Shows an expired delivery pass that arrives in the intent, and lets the user remove it. The view
 * model is given the pass and answers through resultLiveData, which handleResource uses to fill a
 * single-key list and a list of door releases. The delete button shows a loading dialog and calls
 * deleteDeliveryPass, and the outcome returns through the same LiveData. A SUCCESS with no data
 * closes the screen, and an ERROR shows a toast. The companion helper writes the activity's
 * binding, adapters and loadingDialog directly, so this state is shared between it and the
 * lifecycle methods.
 */
package com.elnorel.elnorel.feature.legacy.keys.deliverypass.ui

import app.cache2.DoorReleaseAdapter
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.Toast
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.model.ExpiredDeliveryPassViewModel
import com.elnorel.elnorel.feature.legacy.recent.DoorViewerActivity
import com.elnorel.elnorel.model.domain.toBmxDoorReleases
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.dto.KeyChain
import contacts.ActionModeListener
import app.databinding.ExpiredDeliveryPassBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.support.Logger2
import analytics.events.applyEdgeToEdgeInsets
import app.ui.widgets.LoadingDialog

class ExpiredDeliveryPassActivity : BaseActivity(null) {
    private val viewModel: ExpiredDeliveryPassViewModel by viewModel()
    private val analyticsRepository by inject<AnalyticsRepository>()

    /**
     * Set in onCreate and cleared in onDestroy; handleResource dereferences it with !!, so results
     * must arrive while the activity is alive, which observe(this) gives.
     */
    private var binding: ExpiredDeliveryPassBinding? = null
    private var adapter: ActionModeListener? = null
    private var doorAdapter: DoorReleaseAdapter? = null
    /**
     * Only onRetryClicked creates this dialog; the SUCCESS and ERROR branches and onDestroy
     * dismiss it and set it to null.
     */
    private var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate and handle insets
        binding = ExpiredDeliveryPassBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        applyEdgeToEdgeInsets(binding!!.root)
        setSupportActionBar(binding!!.toolbar)

        // Setup viewmodel observers
        viewModel.resultLiveData.observe(this) {
            handleResource(this, it)
        }

        // A missing extra finishes the screen before any click listener or action bar is set up.
        val keyChain = intent?.getSerializableExtra("extra_delivery_pass") as KeyChain?
        if (keyChain == null) {
            Logger2.error(LOG_TAG + "onCreate:", "no valid delivery pass attached")
            finish()
            return
        }

        try {
            // The catch shows that loadDeliveryPass can reject the pass with
            // IllegalArgumentException, and that also closes the screen.
            viewModel.loadDeliveryPass(keyChain)
        } catch (e: IllegalArgumentException) {
            Logger2.error(LOG_TAG + "onCreate:", e.message)
            finish()
            return
        }

        supportActionBar?.let {
            it.setTitle(R.string.activity_expired_delivery_pass_title)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_back_arrow_bmx)
        }
        binding!!.deleteButton.setOnClickListener { this.onRetryClicked(it) }
        binding!!.doorListView.onItemClickListener = OnItemClickListener { parent, view, position, id ->
            this.onDoorItemClicked(parent, view, position, id)
        }


        analyticsRepository.logEvent(EventId.DP_VIEW_EXPIRED)
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the window;
        // binding is cleared last.
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Passing zeros for both animations removes the transition whenever the screen pauses.
        overridePendingTransition(0, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onRetryClicked(view: View) {
        // The dialog is skipped while finishing, but the delete request is sent either way.
        if (!isFinishing) {
            loadingDialog = LoadingDialog.create(this)
            loadingDialog?.show()
        }
        viewModel.deleteDeliveryPass()
    }

    private fun onDoorItemClicked(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val targetIntent = Intent(view.context, DoorViewerActivity::class.java)
        // doorAdapter is null until the first SUCCESS, so the extra can be null; a row can only be
        // clicked once the adapter is set.
        targetIntent.putExtra("parcel_door", doorAdapter?.getItem(position))
        view.context?.startActivity(targetIntent)
    }

    companion object {
        private fun handleResource(
            activity: ExpiredDeliveryPassActivity,
            resource: Resource<KeyChain>,
        ) {
            when (resource.status) {
                // Nothing is shown on LOADING; the only progress indicator is the dialog from
                // onRetryClicked.
                Resource.Status.LOADING -> {
                }

                Resource.Status.SUCCESS -> {
                    activity.loadingDialog?.dismiss()
                    activity.loadingDialog = null
                    // A success without data ends the screen instead of showing an empty list.
                    if (resource.data == null) {
                        activity.finish()
                        return
                    }

                    val keyChain = resource.data as KeyChain
                    val keys = listOf(keyChain)
                    activity.adapter = ActionModeListener(keys, null, true)
                    activity.binding!!.recyclerView.adapter = activity.adapter

                    // Populate door release list
                    activity.doorAdapter = DoorReleaseAdapter(activity, true)
                    // Only the first virtual key's door releases are listed; with no keys the list
                    // is empty and its title is hidden.
                    val virtualKey = keyChain.virtualKeys.firstOrNull()
                    val doorReleases =
                        if (virtualKey != null) {
                            virtualKey.getDoorReleases().toBmxDoorReleases()
                        } else {
                            ArrayList()
                        }

                    activity.doorAdapter!!.addAll(doorReleases)
                    activity.binding!!.doorReleaseListTitle.visibility =
                        if (doorReleases.isEmpty()) View.GONE else View.VISIBLE
                    activity.binding!!.doorListView.adapter = activity.doorAdapter
                }

                Resource.Status.ERROR -> {
                    activity.loadingDialog?.dismiss()
                    activity.loadingDialog = null
                    if (!activity.isFinishing) {
                        val error =
                            if (resource.message == "Wrong ID") R.string.access_denied else R.string.internet_problems
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                    }
                }

                else -> {
                }
            }
        }

        /**
         * Joined directly with "onCreate:", giving the tag "ExpiredDeliveryPass/onCreate:".
         */
        private const val LOG_TAG = "ExpiredDeliveryPass/"
    }
}
