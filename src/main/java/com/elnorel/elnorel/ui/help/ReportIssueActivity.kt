/*
 * Shows a screen where the user types an issue report and sends it through ReportIssueViewModel,
 * then closes itself once the send is confirmed. onCreate injects the factory first, because the
 * lazy viewModel reads it. It then registers the completion observer and builds the Compose UI,
 * which shows the loading state. Typed text is kept in issueText and gets a prefix before it is
 * sent.
 */
package com.elnorel.elnorel.ui.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.ui.compose.theme.ButterflyTheme
import com.elnorel.elnorel.ui.help.components.ReportIssueView
import javax.inject.Inject

class ReportIssueActivity : ComponentActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ReportIssueActivity::class.java))
        }
    }
    /**
     * Set by injectDependencies; if viewModel is read before that, the lateinit access throws.
     */
    @Inject lateinit var factory: ReportIssueViewModel.Factory

    /**
     * The factory is read only on first access, which happens after injection in onCreate.
     */
    private val viewModel: ReportIssueViewModel by lazy {
        ViewModelProvider(this, factory).get(ReportIssueViewModel::class.java)
    }

    /**
     * Holds the latest text reported by the view; onClick sends whatever was last stored here, an
     * empty string if nothing was typed.
     */
    private var issueText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Must run before anything touches viewModel, since its initializer needs factory.
        injectDependencies()
        startObserving()

        setContent {
            // Starts as false, then follows the view model's loading value, which is true from
            // sendFeedback until its result arrives.
            val loading by viewModel.loading.observeAsState(false)
            ButterflyTheme {
                ReportIssueView(loading,
                    onMessageChange = {
                        issueText = it
                    },
                    onClick = {
                        sendIssue(issueText)
                    },
                    onDismiss = {
                        finish()
                    })
            }
        }
    }

    private fun injectDependencies() {
        ElnoRelApplication.instance.appComponent.appResources.create().inject(this)
    }

    private fun sendIssue(message: String) {
        // For example, "App crashes" is sent as "#issue App crashes".
        viewModel.sendFeedback("#issue $message")
    }

    private fun startObserving() {
        // The observer is registered once the activity reaches started. A completion value of true
        // closes the screen; the initial false leaves it open.
        lifecycleScope.launchWhenStarted {
            viewModel.completion.observe(this@ReportIssueActivity, Observer {
                if (it) {
                    finish()
                }
            })
        }
    }
}
