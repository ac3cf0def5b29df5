package com.elnorel.elnorel.feature.onboarding.terms_of_service

/**
 * What the terms of service screen's view model asks its activity to do once: move on to the next
 * screen of the chain, or show a page.
 */
sealed interface Effect {
    data object NavigateNext : Effect
    data class OpenUrl(val url: String) : Effect
}
