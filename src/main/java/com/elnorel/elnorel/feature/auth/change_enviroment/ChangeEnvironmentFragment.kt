/*
 * Shows the environment picker as a full-screen bottom sheet whose Compose content renders the
 * view model's state and passes every user action to onEvent. Once the view exists, a coroutine
 * collects the view model's one-shot effects and turns them into Android actions. These actions
 * hand the chosen environment to the caller's callback, show toasts, open developer settings, or
 * dismiss the sheet and restart the app. The callback can be supplied only through newInstance.
 */
package com.elnorel.elnorel.feature.auth.change_enviroment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.component.legacy.widget.FullScreenBottomSheetDialogFragment
import com.elnorel.elnorel.feature.developer.DebugDeveloperSettingsActivity
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.feature.splash.SplashActivity
import analytics.events.createComposeView
import kotlinx.coroutines.launch
import logging3.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import theme.AppTheme
import kotlin.system.exitProcess

class ChangeEnvironmentFragment : FullScreenBottomSheetDialogFragment() {


    /**
     * Kept only in memory; if it is null, a SaveEnvironment effect is logged and otherwise
     * ignored.
     */
    private var onEnvironmentSelected: ((AccountType) -> Unit)? = null
    /**
     * Koin resolves the view model lazily on first access and ties it to this fragment.
     */
    private val viewModel: ChangeEnvironmentViewModel by viewModel()

    companion object {
        fun newInstance(onEnvironmentSelected: (AccountType) -> Unit): ChangeEnvironmentFragment {
            return ChangeEnvironmentFragment().apply {
                this.onEnvironmentSelected = onEnvironmentSelected
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window.requestFeature must run before the dialog's content is set or the platform
        // throws, so both window changes happen here, before the view is returned.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return createComposeView {
            AppTheme {
                val state by viewModel.state.collectAsState()
                // Lets scrolling inside the Compose content cooperate with the sheet's view-based
                // drag handling.
                val nestedScrollConnection = rememberNestedScrollInteropConnection()
                ChangeEnvironmentScreen(
                    state = state,
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(nestedScrollConnection),
                    onEvent = viewModel::onEvent,
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection starts once the view exists and runs in lifecycleScope, so it is cancelled
        // when the fragment is destroyed.
        collectUiEffects()
    }


    private fun collectUiEffects() {
        lifecycleScope.launch {
            viewModel.events.collect { effect ->
                when (effect) {
                    is ChangeEnvironmentEffect.SaveEnvironment -> {
                        AppLogger.uiLogger.debug(
                            "ChangeEnvironmentFragment",
                            "SelectEnvironment Ui effect, environment: $effect"
                        )
                        onEnvironmentSelected?.invoke(effect.environment)
                    }

                    is ChangeEnvironmentEffect.ShowToast -> {
                        Toast.makeText(requireContext(), effect.message, Toast.LENGTH_SHORT).show()
                    }

                    is ChangeEnvironmentEffect.CloseScreen -> {
                        // restartApp relies on requireActivity, which throws if the fragment has
                        // already been detached.
                        dialog?.dismiss()
                        restartApp()
                    }

                    is ChangeEnvironmentEffect.OpenDeveloperSettings -> {
                        startActivity(DebugDeveloperSettingsActivity.createIntent(requireContext()))
                    }
                }
            }
        }
    }

    private fun restartApp() {
        val currentActivity = requireActivity()
        val intent = Intent(currentActivity, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The new activity is started before finishing and exiting, since nothing after
        // exitProcess runs; exiting drops every in-memory object built for the previous
        // environment.
        currentActivity.startActivity(intent)
        currentActivity.finish()
        exitProcess(0)
    }

}
