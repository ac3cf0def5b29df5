package state

/** The terms-of-service update screen's state: whether the acceptance is being sent. */
data class TermsOfServiceState(val isLoading: Boolean = false)

/** The screen's name for [TermsOfServiceState]. */
typealias TermsOfServiceUpdateUiState = TermsOfServiceState
