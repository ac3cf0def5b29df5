/*
 * Shows a Compose screen for reporting an issue and hands the typed text to ReportIssueViewModel
 * with the prefix "#issue ". Edits are kept in a plain field until the send button fires. The view
 * model's sending flag drives the loading state, and the activity finishes on dismiss or when
 * closeEvent becomes true.
 */
package com.elnorel.elnorel.feature.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.feature.help.components.ReportIssueView
import org.koin.androidx.viewmodel.ext.android.viewModel
import theme.AppTheme

class ReportIssueActivity : ComponentActivity() {
    private val viewModel: ReportIssueViewModel by viewModel()

    /**
     * This is not Compose state, so edits do not recompose, and an untouched form sends just the
     * prefix.
     */
    private var message: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startObserving()
        setContent { renderContent() }
    }

    @Composable
    private fun renderContent() {
        // The value is false until the LiveData delivers, then the screen recomposes on each
        // change.
        val isSending by viewModel.sending.observeAsState(false)

        AppTheme { renderScreen(isSending) }
    }

    @Composable
    private fun renderScreen(state: Boolean) {
        ReportIssueView(
            isLoading = state,
            onMessageChange = ::setMessage,
            onClick = ::submitFeedback,
            onDismiss = ::closeScreen
        )
    }

    private fun setMessage(value: String) {
        message = value
    }

    private fun submitFeedback() {
        sendFeedback(message)
    }

    private fun closeScreen() {
        finish()
    }

    private fun sendFeedback(message: String) {
        // For example, typing "app crashes" sends "#issue app crashes".
        viewModel.sendFeedback("#issue $message")
    }

    private fun startObserving() {
        // The observer is added once the activity is started and is bound to its lifecycle, so the
        // initial false of closeEvent is ignored.
        lifecycleScope.launchWhenStarted {
            viewModel.closeEvent.observe(this@ReportIssueActivity) {
                if (it) finish()
            }
        }
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, ReportIssueActivity::class.java))
        }
    }
}
