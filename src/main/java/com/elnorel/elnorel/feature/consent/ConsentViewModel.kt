/*
 * Keeps the consent screen's view state in step with the repository and with user choices. On
 * creation it collects optOutRequired and turns each value into a settings-visibility action.
 * onAction either shows the dialog or records analytics consent and hides it. Every change goes
 * through stateReducer.dispatch, which reducer turns into copies of ConsentViewState.
 */
package com.elnorel.elnorel.feature.consent

import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.ConsentRepository
import app.consent.ConsentViewState
import kotlinx.coroutines.launch

class ConsentViewModel(
    private val consentRepository: ConsentRepository
) : BaseViewModel<ConsentViewState, ConsentViewAction>(ConsentViewState()) {

    init {
        observeOptOutRequirement()
    }

    private fun observeOptOutRequirement() {
        // The collection runs in viewModelScope, so it ends when the view model is cleared.
        viewModelScope.launch {
            consentRepository.optOutRequired.collect { optOutRequired ->
                // A missing value counts as not required
                stateReducer.dispatch(ConsentViewAction.SetConsentSettingsVisible(optOutRequired == true))
            }
        }
    }

    /**
     * Accept passes true and decline passes false to setAnalyticsConsent, and the dialog is hidden
     * in both cases.
     */
    private fun setOptOut(optOut: Boolean) {
        consentRepository.setAnalyticsConsent(optOut)
        stateReducer.dispatch(ConsentViewAction.SetDialogVisible(false))
    }

    fun onAction(event: ConsentDialogAction) {
        when (event) {
            ConsentDialogAction.ShowConsentDialog.INSTANCE -> stateReducer.dispatch(
                ConsentViewAction.SetDialogVisible(true)
            )

            ConsentDialogAction.AcceptConsent.INSTANCE -> setOptOut(true)
            ConsentDialogAction.DeclineConsent.INSTANCE -> setOptOut(false)
        }
    }

    /**
     * Any action other than the two visibility actions returns the state unchanged.
     */
    override fun reducer(
        state: ConsentViewState,
        action: ConsentViewAction
    ): ConsentViewState = when (action) {
        is ConsentViewAction.SetDialogVisible -> state.copy(showDialog = action.visible)
        is ConsentViewAction.SetConsentSettingsVisible -> state.copy(
            showConsentSettings = action.visible
        )
        else -> state
    }
}
