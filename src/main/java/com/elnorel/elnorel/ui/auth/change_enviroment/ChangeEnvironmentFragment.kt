/*
 * Shows a full-screen bottom sheet where the user picks an account environment, drawn with
 * Compose. onAttach injects the view model factory, and the view model is then created lazily. The
 * screen reads the view model's UI state and sends user events back through onEvent. One-off
 * effects from the view model's events stream then run the selection callback, show a toast or
 * close the dialog. The callback is kept only in memory and set by create, so an instance made any
 * other way has no callback.
 */
package com.elnorel.elnorel.ui.auth.change_enviroment

import android.content.Context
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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.ui.compose.theme.AppComposeTheme
import com.elnorel.elnorel.widgets.FullScreenBottomSheetDialogFragment
import di.Injector
import extensions.composeUI
import javax.inject.Inject
import kotlinx.coroutines.launch
import logging.Logger

class ChangeEnvironmentFragment : FullScreenBottomSheetDialogFragment() {

    /**
     * Null unless set through create; when null, an EnvironmentChanged effect is only logged.
     */
    private var onEnvironmentSelected: ((AccountType) -> Unit)? = null

    @Inject
    lateinit var factory: ChangeEnvironmentViewModel.ViewModelFactory
    /**
     * Lazy so that the lateinit factory is read only after onAttach has injected it; touching
     * viewModel earlier would throw UninitializedPropertyAccessException.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            factory
        )[ChangeEnvironmentViewModel::class.java]
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Must run before onCreateView, because that is where viewModel is first used.
        Injector.appComponent()
            .authComponent()
            .inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A transparent window background lets the Compose content draw its own shape; the
        // no-title feature must be requested before any content is set on the window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return composeUI {
            AppComposeTheme {
                // Each new value of uiState recomposes ChangeEnvironmentScreen.
                val state by viewModel.uiState
                    .collectAsState()

                // Bridges Compose scrolling to the bottom sheet so that scrolling the content and
                // dragging the sheet cooperate.
                val nestedScrollInterop = rememberNestedScrollInteropConnection()
                ChangeEnvironmentScreen(
                    state = state,
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(nestedScrollInterop),
                    onEvent = viewModel::onEvent
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        collectUiEffects()
    }

    private fun collectUiEffects() {
        // Runs in the fragment's lifecycleScope, so collection continues until the fragment itself
        // is destroyed.
        lifecycleScope.launch {
            viewModel.events
                .collect { effect ->
                    when (effect) {
                        is ChangeEnvironmentEffect.EnvironmentChanged -> {
                            Logger.get().e("ChangeEnvironmentFragment", "SelectEnvironment Ui effect, environment: $effect")
                            // The safe call makes this a no-op when no callback was supplied.
                            onEnvironmentSelected?.invoke(effect.environment)
                        }
                        is ChangeEnvironmentEffect.ShowError -> {
                            // requireContext throws if the fragment is no longer attached when the
                            // effect arrives.
                            Toast.makeText(requireContext(), effect.message, Toast.LENGTH_SHORT).show()
                        }
                        is ChangeEnvironmentEffect.DismissEffect -> dialog?.dismiss()
                    }
                }
        }
    }


    companion object {
        fun create(
            onEnvironmentSelected: (accountType: AccountType) -> Unit
        ): ChangeEnvironmentFragment {
            return ChangeEnvironmentFragment().apply {
                // this@apply is the new fragment, so the lambda goes into its private field.
                this@apply.onEnvironmentSelected = onEnvironmentSelected
            }
        }
    }
}
