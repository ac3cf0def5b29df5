/*
 * Draws one row of a country-code list: a radio button, then the country name and dial code, with
 * the whole row clickable. Both the row click and the radio button's select report the row's
 * country through the same onCountrySelected callback.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.legacy.preferences.changephone.number.data.CountryCode
import com.elnorel.elnorel.ui.compose.components.radio.BmxRadioButton

import theme.AppTheme

@Composable
private fun CountryCodeItem(
    countries: List<CountryCode>,
    index: Int,
    selectedCountry: CountryCode,
    onCountrySelected: (CountryCode) -> Unit
) {
    // Throws if index is outside countries, so the caller must pass a valid position.
    val country = countries[index]
    // Only the first row gets extra top space: index 0 uses 32.dp on top and every other index
    // uses 8.dp, so later rows sit 16.dp apart (8 bottom plus 8 top).
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = CountryCodeClickAction(onCountrySelected, country))
            .padding(
                start = 24.dp,
                top = if (index == 0) 32.dp else 8.dp,
                end = 24.dp,
                bottom = 8.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shown as selected when this row's country equals selectedCountry.
        BmxRadioButton(
            selected = (country == selectedCountry),
            onSelect = CountryCodeSelectAction(onCountrySelected, country),
        )
        Text(
            text = "${country.name()} ${country.dialCode()}",
            style = AppTheme.typography().bodyStyle(),
            color = AppTheme.colors().palette().textColor(),
            modifier = Modifier.padding(start = 8.dp),
        )
    }
}
