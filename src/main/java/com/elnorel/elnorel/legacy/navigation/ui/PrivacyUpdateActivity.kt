/*
 * Shows a blocking screen that asks the user to accept a tenant privacy update, and closes only
 * once the acceptance call succeeds. The companion's launchIfRequired uses the selected tenant and
 * unit to decide whether to open it. The accept button passes the selected tenant id to
 * UpdatePrivacyViewModel, whose state events drive a loading dialog, an error toast or finishing
 * the activity. Dagger injection runs the first time the view model is read, which happens in
 * onCreate when observation starts.
 */
package com.elnorel.elnorel.legacy.navigation.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.navigation.viewmodel.UpdatePrivacyViewModel
import com.elnorel.elnorel.utils.Event
import com.elnorel.elnorel.widgets.LoadingDialog
import di.DaggerPrivacyUpdateComponent
import javax.inject.Inject
import res.ViewIds

@StabilityInferred(parameters = 0)
class PrivacyUpdateActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: UpdatePrivacyViewModel.Factory

    /**
     * Runs on first access: it injects viewModelFactory from the application's component holder,
     * then hands that factory to the view model provider.
     */
    private val viewModel: UpdatePrivacyViewModel by viewModels {
        val app = application as ElnoRelApplication?
        val holder = app?.componentHolder
        if (holder != null) {
            DaggerPrivacyUpdateComponent
                .factory()
                .create(
                    holder.logger,
                    holder.scope,
                    holder.apiClient
                )
                .inject(this)
        }
        viewModelFactory
    }

    /**
     * Holds the single loading dialog currently shown, or null. handleState checks for null to
     * avoid stacking dialogs, and clears it after dismissing.
     */
    private var progressDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_update)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        setupViews()

        trackScreen("privacy_update_screen")
        observeViewModel()
    }

    private fun observeViewModel()
    {
        viewModel.stateLiveData.observe(this) { event -> handleState(event) }
    }

    private fun handleState(event: Event<UpdatePrivacyViewModel.UiState>?)
    {
        // A null event, or an event whose content is null, is ignored.
        val state = event?.content ?: return

        when (state) {
            is UpdatePrivacyViewModel.UiState.Success -> {
                progressDialog?.dismiss()
                progressDialog = null
                if (!isFinishing) {
                    finish()
                }
            }

            is UpdatePrivacyViewModel.UiState.Loading -> {
                // Repeated Loading events reuse the dialog that is already showing.
                if (progressDialog == null) {
                    progressDialog = LoadingDialog.create(this)
                    progressDialog?.show()
                }
            }

            is UpdatePrivacyViewModel.UiState.Error -> {
                // The screen stays open after an error, so the user can press accept again.
                progressDialog?.dismiss()
                progressDialog = null
                Toast.makeText(
                    this,
                    R.string.error,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun setupViews()
    {
        findViewById<TextView>(ViewIds.moreText)?.text = Html.fromHtml(
            getText(R.string.activity_privacy_update_more).toString(),
            Html.FROM_HTML_MODE_LEGACY
        )
        findViewById<TextView>(ViewIds.moreText)?.movementMethod = LinkMovementMethod.getInstance()

        findViewById<Button>(ViewIds.acceptButton).setOnClickListener { onAcceptClicked(it) }
    }

    private fun onAcceptClicked(view: View)
    {
        // With no selected tenant the id is empty, and the click does nothing and shows no
        // message.
        val tenantId = User.selectedTenant?.id.orEmpty()
        if (tenantId.isNotEmpty()) {
            viewModel.acceptPrivacyUpdates(tenantId)
        }
    }

    override fun onBackPressed()
    {
        // left empty intentionally. No way back unless privacy update confirmed
    }

    companion object
    {
        /**
         * Use to launch screen when tenant privacy form is available but not yet accepted
         *
         * @return true if screen launched
         */
        fun launchIfRequired(fromActivity: Activity): Boolean
        {
            // A null tenant counts as not accepted, and a null unit or building counts as not
            // enabled. So consent not given with the form enabled launches the screen, while
            // consent given or the form disabled returns false.
            val isAccepted = User.selectedTenant?.isPrivacyConsentGiven == true
            val buildingBatchEnabled = User.selectedUnit?.building?.tenantPrivacyConsentFormEnabled == true

            if (!isAccepted && buildingBatchEnabled) {
                fromActivity.startActivity(
                    Intent(fromActivity, PrivacyUpdateActivity::class.java).apply {
                        // If this screen is already on top, the existing instance is reused rather
                        // than stacked.
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                return true
            }

            return false
        }
    }
}
