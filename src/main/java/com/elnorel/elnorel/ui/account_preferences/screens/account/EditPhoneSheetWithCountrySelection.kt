/*
 * Builds the phone-editing sheet with country selection by reading the current sheet type and
 * passing it, with the caller's inputs, to EditPhoneSheetContent. Country picks go through an
 * EditPhoneCountrySelected, so choosing a country runs onPhoneTextReset before onCountryChange.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.elnorel.elnorel.legacy.preferences.changephone.number.data.CountryCode
import com.elnorel.elnorel.ui.account_preferences.AccountPreferenceEvent
import com.elnorel.elnorel.ui.account_preferences.AccountPreferencesViewModel

import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun EditPhoneSheetWithCountrySelection(
    model: AccountPreferencesViewModel,
    countries: List<CountryCode>,
    selectedCountry: CountryCode,
    sheetState: ModalBottomSheetState,
    onPhoneTextChange: (String) -> Unit,
    onPhoneTextReset: (String) -> Unit,
    onCountryChange: (CountryCode) -> Unit,
    scope: CoroutineScope,
    sheetTypeState: State<AccountPreferenceEvent>,
) {
    val type = sheetTypeState.readBottomSheetType()

    // Keyed on both callbacks, the same handler instance is kept across recompositions and rebuilt
    // only when either callback changes.
    val onCountrySelected = remember(onPhoneTextReset, onCountryChange) {
        EditPhoneCountrySelected(onPhoneTextReset, onCountryChange)
    }

    // Arguments are positional, so their order must match EditPhoneSheetContent's parameter list.
    EditPhoneSheetContent(
        type,
        model,
        countries,
        selectedCountry,
        sheetState,
        onPhoneTextChange,
        onCountrySelected,
        scope
    )
}
