/*
 * Exposes consent data from a repository to a developer panel and lets the panel edit it.
 * Repository flows are collected in init and turned into ConsentAction values that reducer folds
 * into ConsentPanelUiState, so repository changes reach the UI only by that path. Events passed to
 * handleUiEvent either update a sanitized draft in state or write to the repository, whose flows
 * then carry the change back. Drafts are checked against REGION_CODE_PATTERN both while typed and
 * again before they are committed.
 */
package com.elnorel.elnorel.feature.developer.consent

import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.data.repository.ConsentRepository
import consent.panel.ConsentPanelUiState
import java.util.Locale
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ConsentPanelViewModel(private val consentRepository: ConsentRepository) :
  BaseViewModel<ConsentPanelUiState, ConsentAction>(ConsentPanelUiState()) {

  init {
    // combine emits only after each of the three flows has emitted once, then again on any change
    // to any of them; both region collections are converted with toList before going into state.
    combine(
      consentRepository.optInRegions,
      consentRepository.optOutRegions,
      consentRepository.regionOverride,
    ) { optIn, optOut, override ->
      ConsentAction.SetRegions(optIn.toList(), optOut.toList(), override)
    }.onEach { store.onEvent(it) }.launchIn(viewModelScope)

    consentRepository.analyticsConsent
      .onEach { store.onEvent(ConsentAction.SetConsentStatus(it)) }
      .launchIn(viewModelScope)

    consentRepository.optInRequired
      .onEach { store.onEvent(ConsentAction.SetMustOptIn(it)) }
      .launchIn(viewModelScope)

    consentRepository.optOutRequired
      .onEach { store.onEvent(ConsentAction.SetMustAllowOptOut(it)) }
      .launchIn(viewModelScope)

    // The repository's overrideRegions value is stored in state as ipRegionCodes, and
    // resolvedRegions as effectiveRegionCodes.
    combine(
      consentRepository.localeRegions,
      consentRepository.overrideRegions,
      consentRepository.resolvedRegions,
    ) { locale, override, effective ->
      ConsentAction.SetDerivedRegions(locale, override, effective)
    }.onEach { store.onEvent(it) }.launchIn(viewModelScope)
  }

  /**
   * Each action replaces only its own fields via copy. Draft actions also recompute the matching
   * valid flag, so the draft "US-CA" sets it true while "US-" sets it false.
   */
  override fun reducer(
    state: ConsentPanelUiState,
    action: ConsentAction
  ): ConsentPanelUiState =
    when (action) {
      is ConsentAction.SetRegions -> state.copy(
        optInRegions = action.optInRegions,
        optOutRegions = action.optOutRegions,
        regionOverride = action.regionOverride,
      )
      is ConsentAction.SetConsentStatus -> state.copy(analyticsConsent = action.analyticsConsent)
      is ConsentAction.SetMustOptIn -> state.copy(mustOptIn = action.mustOptIn)
      is ConsentAction.SetMustAllowOptOut -> state.copy(mustAllowOptOut = action.mustAllowOptOut)
      is ConsentAction.SetDerivedRegions -> state.copy(
        localeRegionCodes = action.localeRegionCodes,
        ipRegionCodes = action.ipRegionCodes,
        effectiveRegionCodes = action.effectiveRegionCodes,
      )
      is ConsentAction.SetOptInDraft -> state.copy(
        optInDraft = action.text,
        isOptInDraftValid = REGION_CODE_PATTERN.matches(action.text),
      )
      is ConsentAction.SetOptOutDraft -> state.copy(
        optOutDraft = action.text,
        isOptOutDraftValid = REGION_CODE_PATTERN.matches(action.text),
      )
      is ConsentAction.SetRegionOverrideDraft -> state.copy(
        regionOverrideDraft = action.text,
        isRegionOverrideDraftValid = REGION_CODE_PATTERN.matches(action.text),
      )
    }

  /**
   * Removals and commits write to the repository and leave state alone; the updated lists arrive
   * later through the SetRegions collector set up in init.
   */
  fun handleUiEvent(event: ConsentPanelUiEvent) {
    when (event) {
      is ConsentPanelUiEvent.OptInDraftChanged ->
        store.onEvent(ConsentAction.SetOptInDraft(sanitizeCode(event.text)))
      is ConsentPanelUiEvent.OptOutDraftChanged ->
        store.onEvent(ConsentAction.SetOptOutDraft(sanitizeCode(event.text)))
      ConsentPanelUiEvent.AddOptInRegion -> addCountryCode()
      ConsentPanelUiEvent.AddOptOutRegion -> addStateCode()
      is ConsentPanelUiEvent.OptInRegionRemoved ->
        consentRepository.setOptInRegions(consentRepository.optInRegions.value - event.code)
      is ConsentPanelUiEvent.OptOutRegionRemoved ->
        consentRepository.setOptOutRegions(consentRepository.optOutRegions.value - event.code)
      is ConsentPanelUiEvent.RegionOverrideChanged ->
        store.onEvent(ConsentAction.SetRegionOverrideDraft(sanitizeCode(event.text)))
      ConsentPanelUiEvent.SetRegionOverride -> addDomain()
      ConsentPanelUiEvent.ClearRegionOverride -> consentRepository.clearRegionOverride()
      ConsentPanelUiEvent.ResetRegions -> consentRepository.clearOverrides()
      ConsentPanelUiEvent.ClearConsent -> consentRepository.clearAnalyticsConsent()
    }
  }

  private fun addCountryCode() {
    val text = store.value.optInDraft
    // Checks the draft again, so an add with partial input such as "U" does nothing and keeps the
    // draft.
    if (!REGION_CODE_PATTERN.matches(text)) return
    consentRepository.setOptInRegions(consentRepository.optInRegions.value + text)
    // The empty draft goes through reducer, which marks it invalid because "" fails the pattern.
    store.onEvent(ConsentAction.SetOptInDraft(""))
  }

  private fun addStateCode() {
    val text = store.value.optOutDraft
    if (!REGION_CODE_PATTERN.matches(text)) return
    // Same steps as addCountryCode, applied to the opt-out list.
    consentRepository.setOptOutRegions(consentRepository.optOutRegions.value + text)
    store.onEvent(ConsentAction.SetOptOutDraft(""))
  }

  private fun addDomain() {
    val code = store.value.regionOverrideDraft
    if (!REGION_CODE_PATTERN.matches(code)) return
    // Unlike the list adds, this replaces the single override with the code instead of appending
    // to a collection.
    consentRepository.setRegionOverride(code)
    store.onEvent(ConsentAction.SetRegionOverrideDraft(""))
  }

  // Keeps only upper-case letters and dashes, at most five characters.
  private fun sanitizeCode(text: String): String =
    text.uppercase(Locale.ENGLISH).filter { it in 'A'..'Z' || it == '-' }.take(5)

  companion object {
    // Accepts two letters, optionally followed by a dash and two more letters, such as "DE" or
    // "US-CA". Typed "us-ca9" becomes "US-CA9" after upper-casing, loses the digit to the filter,
    // and stays "US-CA" under the five-character cap, so it passes.
    private val REGION_CODE_PATTERN = Regex("^[A-Z]{2}(-[A-Z]{2})?$")
  }
}
