/*
 * Shows the support/FAQ screen as a full-screen bottom sheet dialog whose content is the Compose
 * SupportScreen, drawn from SupportViewModel's uiState. User actions from the screen come back
 * through onEvent. That method dismisses the dialog, starts FeedbackActivity, opens a Custom Tab
 * or logs analytics events. One-off messages from the view model's events flow are shown as
 * toasts. The view model can only be built after onAttach has injected its factory.
 */
package com.elnorel.elnorel.ui.account_tab.support

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.feedback.FeedbackActivity
import com.elnorel.elnorel.ui.compose.theme.ButterflyTheme
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.widgets.FullScreenBottomSheetDialogFragment
import composeview.compose
import injection.Injector
import javax.inject.Inject
import kotlinx.coroutines.launch

class SupportFragment : FullScreenBottomSheetDialogFragment() {
    @Inject
    lateinit var factory: SupportViewModel.Factory

    /**
     * Lazy, so the provider is first reached in onCreateView, after onAttach has filled factory.
     * Reading it earlier would throw because the lateinit factory is still unset.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, factory)[SupportViewModel::class.java]
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before viewModel is first accessed, since the lazy provider needs the injected
        // factory.
        Injector.instance().component().inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android throws if requestFeature is called after content is added to the window, so the
        // title is removed before the view is returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return compose {
            ButterflyTheme {
                // collectAsState makes the screen recompose each time uiState emits a new value.
                val state = viewModel.uiState.collectAsState()
                // Lets scrolling inside the Compose content cooperate with the enclosing bottom
                // sheet's own drag and scroll handling.
                val scrollConnection = rememberNestedScrollInteropConnection()
                val modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(connection = scrollConnection)

                SupportScreen(
                    state = state.value,
                    modifier = modifier,
                    onEvent = ::onEvent
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gives the runtime class name, "SupportFragment" here, which is logged with the "FAQ"
        // screen label.
        val name = this::class.java.simpleName
        AnalyticsTracker2.logScreen("FAQ", name)
        collectErrors()
    }

    private fun collectErrors() {
        // Collection runs in the fragment's lifecycle scope and is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            // Only ShowMessage produces visible output, as a short toast. Every other event type
            // is ignored.
            viewModel.events.collect { event ->
                when (event) {
                    is SupportEvent2.ShowMessage -> {
                        Toast.makeText(requireContext(), event.message, Toast.LENGTH_SHORT).show()
                    }

                    else -> Unit
                }
            }
        }
    }

    private fun onEvent(event: SupportEvent) {
        when (event) {
            is SupportEvent.Close, is SupportEvent.NavigateBack -> dialog?.dismiss()
            is SupportEvent.Feedback, is SupportEvent.ContactSupport -> {
                // The sheet is dismissed before FeedbackActivity starts, so it is gone when the
                // user returns.
                dialog?.dismiss()
                startActivity(Intent(requireContext(), FeedbackActivity::class.java))
                AnalyticsTracker2.logEvent("account_help")
            }
            is SupportEvent.ResidentResources -> openResidentResources()
            is SupportEvent.QuestionClicked -> AnalyticsTracker2.logEvent("faq_question_expanded", "SupportFragment", event.question.title)
            is SupportEvent.OpenUrl -> {
                with(event) {
                    // A blank URL returns from onEvent without logging anything. Otherwise the open
                    // is logged as an FAQ web link open.
                    link.url.takeIf { it.isNotBlank() } ?: return
                    AnalyticsTracker2.logEvent("faq_open_weblink")
                }
            }
        }
    }

    private fun openResidentResources() {
        // requireContext throws IllegalStateException when the fragment is detached. launchUrl
        // throws ActivityNotFoundException when nothing can open the link. Both cases log and show
        // a generic error toast.
        try {
            CustomTabsIntent.Builder()
                .build()
                .launchUrl(requireContext(), Uri.parse("https://support.example/resources/resident/"))
            // Logged only after launchUrl returns without throwing.
            AnalyticsTracker2.logEvent("faq_open_weblink")
        } catch (exception: IllegalStateException) {
            Logger2.d("SupportFragment", "Can't open resident resourse", exception)
            Toast.makeText(requireContext(), R.string.common_something_wrong, Toast.LENGTH_SHORT)
                .show()
        } catch (exception: ActivityNotFoundException) {
            Logger2.d("SupportFragment", "Can't open resident resourse", exception)
            Toast.makeText(requireContext(), R.string.common_something_wrong, Toast.LENGTH_SHORT)
                .show()
        }
    }

    companion object {
        /**
         * Builds the fragment with no arguments. All of its data comes from the injected view
         * model.
         */
        fun create4(): SupportFragment {
            return SupportFragment()
        }
    }
}
