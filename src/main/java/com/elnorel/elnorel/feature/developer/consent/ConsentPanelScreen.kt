/*
 * Renders a developer panel that shows the analytics consent status and region data, and lets the
 * user edit the region override and the opt-in and opt-out region lists. ConsentPanelScreen
 * collects the view model's state and passes it, with the view model's event handler, down through
 * stateless composables. Every button press and text edit becomes a ConsentPanelUiEvent; no
 * composable here changes state itself. The draft text, the validity flags and the lists come back
 * in the next state, so the panel only displays values and enables controls from them. One
 * ScrollState, created in ConsentPanelContent, is shared by the top bar and the scrolling body.
 */
package com.elnorel.elnorel.feature.developer.consent

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.ui.button.BmxPrimaryButton
import app.component.BmxChipRemovable
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.button.PrimaryButtonTheme
import consent.panel.ConsentPanelUiState
import org.koin.androidx.compose.koinViewModel
import com.elnorel.elnorel.ui.compose.components.textfield.BmxTextField
import app.theme.ButterflyThemeAccessor
import topbar.TopBarWithBackAndClose as BmxTopBarWithBackAndClose

/**
 * Entry point for the panel. The view model defaults to the instance Koin provides, so callers
 * normally pass only the navigation callback.
 */
@Composable
fun ConsentPanelScreen(
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: ConsentPanelViewModel = koinViewModel(),
) {
    // The state is collected only while the lifecycle is at least STARTED. Reading it through the
    // delegate recomposes the content on each new emission.
    val state by model.state.collectAsStateWithLifecycle()
    ConsentPanelContent(
        state = state,
        onEvent = model::handleUiEvent,
        onNavigateBack = onNavigateBack,
        modifier = modifier,
    )
}

/**
 * Takes a plain state snapshot and an event callback instead of the view model, so everything
 * below depends only on the values passed in.
 */
@Composable
private fun ConsentPanelContent(
    state: ConsentPanelUiState,
    onEvent: (ConsentPanelUiEvent) -> Unit,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Sends the system back gesture to the same callback as the top bar's close button, so both
    // ways of leaving behave the same.
    BackHandler(onBack = onNavigateBack)
    // Created here rather than in the body because the top bar and the scrolling column must share
    // the same instance. If the body made its own, the top bar would get a state that never
    // changes.
    val scrollState = rememberScrollState()
    // Status bar insets are applied outside the Scaffold, so its top bar starts below the status
    // bar.
    Scaffold(
        modifier = modifier.windowInsetsPadding(WindowInsets.statusBars),
        topBar = { ConsentPanelTopBar(scrollState, onNavigateBack) },
        containerColor = ButterflyThemeAccessor.colors.background.primary,
    ) { paddingValues ->
        ConsentPanelBody(
            scrollState = scrollState,
            state = state,
            onEvent = onEvent,
            paddingValues = paddingValues,
        )
    }
}

@Composable
private fun ConsentPanelTopBar(
    scrollState: ScrollState,
    onNavigateBack: () -> Unit,
) {
    // Only the close callback is supplied, and it is the same onNavigateBack that the BackHandler
    // uses.
    BmxTopBarWithBackAndClose(
        state = scrollState,
        title = stringResource(R.string.consent_panel_title),
        onCloseClick = onNavigateBack,
    )
}

@Composable
private fun ConsentPanelBody(
    scrollState: ScrollState,
    state: ConsentPanelUiState,
    onEvent: (ConsentPanelUiEvent) -> Unit,
    paddingValues: PaddingValues,
) {
    // The modifier order matters. The Scaffold padding comes before verticalScroll, so content
    // cannot scroll under the top bar. Screen padding comes after it, so that padding scrolls with
    // the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .verticalScroll(scrollState)
            .padding(ButterflyThemeAccessor.dimens.spacing.screenPadding),
        verticalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.sectionSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        ConsentStatusSection(
            analyticsConsent = state.analyticsConsent,
            mustOptIn = state.mustOptIn,
            mustAllowOptOut = state.mustAllowOptOut,
        )
        // Only sends ClearConsent; what clearing does is decided by the view model. The DANGER
        // theme marks it as destructive.
        BmxPrimaryButton(
            text = stringResource(R.string.consent_panel_clear_consent),
            onClick = { onEvent(ConsentPanelUiEvent.ClearConsent) },
            modifier = Modifier.fillMaxWidth(),
            theme = PrimaryButtonTheme.DANGER,
        )
        // An override counts as active whenever regionOverride is non-null. Only then does the
        // derived row get the overridden annotation.
        UserRegionSection(
            localeRegions = state.localeRegionCodes,
            ipRegions = state.ipRegionCodes,
            derivedRegions = state.effectiveRegionCodes,
            isOverridden = state.regionOverride != null,
        )
        // The override draft is a separate piece of state from the opt-in and opt-out drafts, so
        // typing in one field leaves the others unchanged.
        RegionOverrideSection(
            regionOverride = state.regionOverride,
            draft = state.regionOverrideDraft,
            isDraftValid = state.isRegionOverrideDraftValid,
            onDraftChange = { onEvent(ConsentPanelUiEvent.RegionOverrideChanged(it)) },
            onSetOverride = { onEvent(ConsentPanelUiEvent.SetRegionOverride) },
            onClearOverride = { onEvent(ConsentPanelUiEvent.ClearRegionOverride) },
        )
        // The same RegionSection is used for both lists. Each call wires its own list, draft,
        // validity flag and events, so opt-in and opt-out edits never mix.
        RegionSection(
            title = stringResource(R.string.consent_panel_opt_in_regions),
            regions = state.optInRegions,
            draft = state.optInDraft,
            isDraftValid = state.isOptInDraftValid,
            onDraftChange = { onEvent(ConsentPanelUiEvent.OptInDraftChanged(it)) },
            onAdd = { onEvent(ConsentPanelUiEvent.AddOptInRegion) },
            onRemove = { onEvent(ConsentPanelUiEvent.OptInRegionRemoved(it)) },
        )
        RegionSection(
            title = stringResource(R.string.consent_panel_opt_out_regions),
            regions = state.optOutRegions,
            draft = state.optOutDraft,
            isDraftValid = state.isOptOutDraftValid,
            onDraftChange = { onEvent(ConsentPanelUiEvent.OptOutDraftChanged(it)) },
            onAdd = { onEvent(ConsentPanelUiEvent.AddOptOutRegion) },
            onRemove = { onEvent(ConsentPanelUiEvent.OptOutRegionRemoved(it)) },
        )
        // Sends ResetRegions without confirmation. Unlike Clear consent, it uses the default
        // button theme.
        BmxPrimaryButton(
            text = stringResource(R.string.consent_panel_reset_regions),
            onClick = { onEvent(ConsentPanelUiEvent.ResetRegions) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun ConsentStatusSection(
    analyticsConsent: Boolean?,
    mustOptIn: Boolean?,
    mustAllowOptOut: Boolean?,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.small),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.consent_status),
            color = ButterflyThemeAccessor.colors.textPrimary,
            style = ButterflyThemeAccessor.typography.title,
        )
        // Three states are shown, not two: null means consent has not been gathered yet, which is
        // different from denied.
        Text(
            text = when (analyticsConsent) {
                true -> stringResource(R.string.consent_status_granted)
                false -> stringResource(R.string.consent_status_denied)
                null -> stringResource(R.string.consent_status_not_gathered)
            },
            color = ButterflyThemeAccessor.colors.textSecondary,
            style = ButterflyThemeAccessor.typography.body,
        )
        ConsentFlagRow(stringResource(R.string.consent_panel_must_opt_in), mustOptIn)
        ConsentFlagRow(stringResource(R.string.consent_panel_must_allow_opt_out), mustAllowOptOut)
    }
}

/**
 * Emits two Texts with no container of its own, so they are stacked by the caller's Column and use
 * its spacing. A null value shows "unknown" instead of yes or no.
 */
@Composable
private fun ConsentFlagRow(label: String, value: Boolean?) {
    Text(
        text = label,
        color = ButterflyThemeAccessor.colors.textPrimary,
        style = ButterflyThemeAccessor.typography.title,
    )
    Text(
        text = when (value) {
            true -> stringResource(R.string.yes)
            false -> stringResource(R.string.no)
            null -> stringResource(R.string.unknown)
        },
        color = ButterflyThemeAccessor.colors.textSecondary,
        style = ButterflyThemeAccessor.typography.body,
    )
}

@Composable
private fun UserRegionSection(
    localeRegions: Set<String>,
    ipRegions: Set<String>,
    derivedRegions: Set<String>,
    isOverridden: Boolean,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.small),
        horizontalAlignment = Alignment.Start,
    ) {
        RegionCodesRow(stringResource(R.string.consent_panel_region_locale), localeRegions)
        RegionCodesRow(stringResource(R.string.consent_panel_region_ip), ipRegions)
        // Only the derived set is annotated as overridden; the locale and IP sets are always shown
        // as detected.
        RegionCodesRow(stringResource(R.string.consent_panel_region_derived), derivedRegions, isOverridden)
    }
}

/**
 * Like ConsentFlagRow, it emits a label Text and a value Text directly into the caller's Column.
 */
@Composable
private fun RegionCodesRow(label: String, codes: Set<String>, isOverridden: Boolean = false) {
    Text(
        text = label,
        color = ButterflyThemeAccessor.colors.textPrimary,
        style = ButterflyThemeAccessor.typography.title,
    )
    // Blank codes are dropped; the rest are shown sorted, or "unknown" if none remain.
    val nonBlank = codes.filter { it.isNotBlank() }
    // Example: {"US", " ", "DE"} becomes "DE, US". Both an empty set and {""} show the unknown
    // string.
    val joined = if (nonBlank.isEmpty()) {
        stringResource(R.string.unknown)
    } else {
        nonBlank.sorted().joinToString(", ")
    }
    // When overridden, the already joined text is passed as the format argument of the overridden
    // string, so the annotation wraps the whole list.
    val value = if (isOverridden) {
        stringResource(R.string.consent_panel_region_overridden, joined)
    } else {
        joined
    }
    Text(
        text = value,
        color = ButterflyThemeAccessor.colors.textSecondary,
        style = ButterflyThemeAccessor.typography.body,
    )
}

/**
 * Shows whether an override is active, a field for a new value, and buttons to set or clear it.
 * The typed value lives in state as draft.
 */
@Composable
private fun RegionOverrideSection(
    regionOverride: String?,
    draft: String,
    isDraftValid: Boolean,
    onDraftChange: (String) -> Unit,
    onSetOverride: () -> Unit,
    onClearOverride: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.small),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.consent_panel_region_override),
            color = ButterflyThemeAccessor.colors.textPrimary,
            style = ButterflyThemeAccessor.typography.title,
        )
        // A null override shows the inactive text. Otherwise the override code is inserted into
        // the active string.
        val overrideText = if (regionOverride == null) {
            stringResource(R.string.consent_panel_region_override_inactive)
        } else {
            stringResource(R.string.consent_panel_region_override_active, regionOverride)
        }
        Text(
            text = overrideText,
            color = ButterflyThemeAccessor.colors.textSecondary,
            style = ButterflyThemeAccessor.typography.body,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.small),
            verticalAlignment = Alignment.Top,
        ) {
            // An error is shown only when the draft is non-empty and invalid, so an empty field is
            // not marked red. Capitalization is set to Characters to match the expected region
            // code format.
            BmxTextField(
                modifier = Modifier.weight(1f),
                value = draft,
                onValueChange = onDraftChange,
                placeholder = stringResource(R.string.consent_panel_region_hint),
                supportingText = { Text(stringResource(R.string.consent_panel_region_format_helper)) },
                isError = draft.isNotEmpty() && !isDraftValid,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    imeAction = ImeAction.Done,
                ),
            )
            // Enabled only when the view model marks the draft valid. The button sends
            // SetRegionOverride without the text, because the view model already holds the draft.
            BmxPrimaryButton(
                text = stringResource(R.string.consent_panel_set_region_override),
                onClick = onSetOverride,
                enabled = isDraftValid,
            )
        }
        // Disabled while no override is active, so ClearRegionOverride is only sent when there is
        // something to clear.
        BmxPrimaryButton(
            text = stringResource(R.string.consent_panel_clear_region_override),
            onClick = onClearOverride,
            modifier = Modifier.fillMaxWidth(),
            enabled = regionOverride != null,
        )
    }
}

/**
 * FlowRow needs the ExperimentalLayoutApi opt-in. The section shows a list of regions as removable
 * chips and a field for adding one more.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RegionSection(
    title: String,
    regions: List<String>,
    draft: String,
    isDraftValid: Boolean,
    onDraftChange: (String) -> Unit,
    onAdd: () -> Unit,
    onRemove: (String) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.small),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = ButterflyThemeAccessor.colors.textPrimary,
            style = ButterflyThemeAccessor.typography.title,
        )
        // An empty list shows a placeholder instead of an empty FlowRow.
        if (regions.isEmpty()) {
            Text(
                text = stringResource(R.string.consent_panel_no_regions),
                color = ButterflyThemeAccessor.colors.textSecondary,
                style = ButterflyThemeAccessor.typography.body,
            )
        } else {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.small),
                verticalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.small),
            ) {
                // Each chip's remove callback carries the region text, not its position, so the
                // view model identifies the entry to remove by its value.
                regions.forEach { region ->
                    BmxChipRemovable(
                        text = region,
                        onRemove = { onRemove(region) },
                    )
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(ButterflyThemeAccessor.dimens.spacing.small),
            verticalAlignment = Alignment.Top,
        ) {
            // Configured the same way as the override field: error only for non-empty invalid
            // input, and upper-case keyboard input.
            BmxTextField(
                modifier = Modifier.weight(1f),
                value = draft,
                onValueChange = onDraftChange,
                placeholder = stringResource(R.string.consent_panel_region_hint),
                supportingText = { Text(stringResource(R.string.consent_panel_region_format_helper)) },
                isError = draft.isNotEmpty() && !isDraftValid,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    imeAction = ImeAction.Done,
                ),
            )
            // Add is enabled from the validity flag alone, and the event carries no text, so the
            // view model adds the draft it already holds.
            BmxPrimaryButton(
                text = stringResource(R.string.consent_panel_add_region),
                onClick = onAdd,
                enabled = isDraftValid,
            )
        }
    }
}
