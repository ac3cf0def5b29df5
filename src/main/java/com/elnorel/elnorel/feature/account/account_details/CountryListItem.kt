/*
 * Draws one row of a lazy country list: a radio button and a label made of the country's name and
 * prefix. The class holds the full list, the select callback and the current selection, and invoke
 * picks its row by index. Tapping the row or its button passes that row's country to onSelect.
 */
package com.elnorel.elnorel.feature.account.account_details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import changephone.CountryPhoneData
import app.ui.radio.AppRadioButton as BmxRadioButton
import app.theme.ButterflyThemeAccessor

internal class CountryListItem(
    private val countries: List<CountryPhoneData>,
    private val onSelect: (country: CountryPhoneData) -> Unit,
    private val selected: CountryPhoneData
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within countries, or the list lookup throws.
        val country = countries[index]
        // Only index 0 gets 32dp of top padding; every other row gets 8dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelect(country) }
                .padding(
                    start = 24.dp,
                    top = if (index == 0) 32.dp else 8.dp,
                    end = 24.dp,
                    bottom = 8.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Checked state compares with equals on CountryPhoneData. The new checked value is
            // ignored, so the button always reports its own country.
            BmxRadioButton(
                checked = country == selected,
                onCheckedChange = { onSelect(country) }
            )
            Text(
                text = "${country.name} ${country.prefix}",
                modifier = Modifier.padding(start = 8.dp),
                color = ButterflyThemeAccessor.colors.onSurface,
                style = ButterflyThemeAccessor.typography.titleMedium
            )
        }
    }
}
