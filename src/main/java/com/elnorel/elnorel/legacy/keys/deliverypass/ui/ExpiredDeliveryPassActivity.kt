/*
 * Displays one expired delivery pass taken from the launching intent and lets the user delete it.
 * onCreate registers an observer on the view model's result LiveData, checks the KeyChain extra,
 * hands it to the view model and only then inflates the layout. A SUCCESS result fills a key chain
 * list and the first key's door list, and an ERROR result shows a toast. The delete button opens a
 * loading dialog, which the next SUCCESS or ERROR result, or onDestroy, dismisses.
 */
package com.elnorel.elnorel.legacy.keys.deliverypass.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import views.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.api.KeyChain
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.legacy.keys.KeyChainAdapter
import com.elnorel.elnorel.legacy.keys.deliverypass.model.ExpiredDeliveryPassViewModel
import com.elnorel.elnorel.legacy.recent.DoorViewerActivity
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.widgets.LoadingDialog
import di.ExpiredDeliveryPassComponent
import adapters.DoorAdapter
import javax.inject.Inject

/**
 * Activity showing a delivery pass that can no longer be used,
 * together with the doors it gave access to.
 */
class ExpiredDeliveryPassActivity : AppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ExpiredDeliveryPassViewModel.Factory
    /**
     * Resolved lazily on first access in onCreate; inject(this) fills viewModelFactory before the
     * lambda returns it, and if the component holder is null the lateinit field is never set and
     * reading it throws.
     */
    private val viewModel: ExpiredDeliveryPassViewModel by viewModels {
        (application as ElnoRelApplication?)?.componentHolder?.let {
            ExpiredDeliveryPassComponent.builder()
                    .create(it.logger, it.scope, it.apiClient)
                    .inject(this)
        }
        viewModelFactory
    }

    private var progressDialog: Dialog? = null

    private var keyChainAdapter: KeyChainAdapter? = null // to show delivery pass item
    private var doorAdapter: DoorAdapter? = null // to show the doors of the delivery pass

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // LiveData delivers only once the activity is started, after onCreate has set the content
        // view, so the findViewById calls below see inflated views.
        viewModel.resultLiveData.observe(this) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    progressDialog?.dismiss()
                    progressDialog = null

                    // A SUCCESS result without data closes the screen.
                    val keyChain = resource.data as KeyChain?
                    if (keyChain == null) finish()
                    else {
                        val keyChains = listOf(keyChain)
                        keyChainAdapter = KeyChainAdapter(keyChains, null, true)
                        findViewById<RecyclerView?>(ViewIds.deliveryPassList)?.adapter = keyChainAdapter

                        doorAdapter = DoorAdapter(this@ExpiredDeliveryPassActivity, true)
                        // Only the first virtual key's doors are listed; no keys or a null
                        // doorReleases gives an empty list, and the access label is then hidden.
                        val key = keyChain.virtualKeys.firstOrNull()
                        val keyDoors = key?.doorReleases?: ArrayList()
                        doorAdapter?.addAll(keyDoors)

                        findViewById<TextView?>(ViewIds.accessLabel)?.visibility = if (keyDoors.isEmpty()) View.GONE else View.VISIBLE
                        findViewById<ListView?>(ViewIds.doorList)?.adapter = doorAdapter
                    }
                }

                Resource.Status.ERROR -> {
                    progressDialog?.dismiss()
                    progressDialog = null

                    // Only the exact message "Wrong ID" maps to access denied; any other message,
                    // null included, shows the network text.
                    if (!isFinishing) Toast.makeText(this, if (resource.message == "Wrong ID") R.string.access_denied else R.string.internet_problems, Toast.LENGTH_SHORT).show()
                }

                else -> Unit
            }
        }

        // A missing extra closes the activity before any layout is inflated.
        val keyChain = intent?.getSerializableExtra(EXTRA_DELIVERY_PASS) as KeyChain?
        if (keyChain == null){
            Logger2.d("ExpiredDeliveryPass/onCreate:", "no valid delivery pass attached")
            return finish()
        }

        try {
            // If the view model rejects the pass with IllegalArgumentException the screen closes;
            // other exceptions propagate.
            viewModel.setDeliveryPass(keyChain)
        } catch (ex: IllegalArgumentException) {
            Logger2.d("ExpiredDeliveryPass/onCreate:", ex.message)
            return finish()
        }

        // let's set up UI

        setContentView(R.layout.activity_expired_delivery_pass)

        setSupportActionBar(findViewById<Toolbar?>(ViewIds.toolbar))
        supportActionBar?.apply {
            setTitle(R.string.activity_expired_delivery_pass_title)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back_arrow_bmx)
        }

        // The delete request is sent even when the activity is finishing; the dialog is created
        // only otherwise and is cleared by the next SUCCESS or ERROR.
        findViewById<Button?>(ViewIds.deleteButton)?.setOnClickListener {
            if (!isFinishing) {
                progressDialog = LoadingDialog.create(this)
                progressDialog?.show()
            }
            viewModel.deleteDeliveryPass()
        }

        findViewById<ListView?>(ViewIds.doorList)?.setOnItemClickListener { _, view, position, _ ->
            val intent = Intent(view.context, DoorViewerActivity::class.java)
            // The clicked position indexes doorAdapter directly, and the Door is passed to
            // DoorViewerActivity under "parcel_door".
            intent.putExtra("parcel_door", doorAdapter?.getItem(position) as Door?)
            view.context?.startActivity(intent)
        }

        ElnoRelApplication.analytics?.logEvent("dp_view_expired", null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // destroyed activity.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the transition on every pause suppresses the animation as the activity leaves
        // the foreground.
        overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Callers must put the KeyChain under this key; DeliveryPassUiUtil uses the same literal
         * for its extra.
         */
        const val EXTRA_DELIVERY_PASS = "extra_delivery_pass"
    }

}
