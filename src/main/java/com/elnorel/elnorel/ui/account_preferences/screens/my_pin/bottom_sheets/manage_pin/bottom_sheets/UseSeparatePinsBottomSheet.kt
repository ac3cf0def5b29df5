/*
 * Shows a confirmation sheet asking whether the user wants more than one PIN, and reports the
 * answer to the caller. Each of the three stacked buttons calls onDismiss. The first two buttons
 * first send a ManagePinEvent through onEvent, so the parent gets the choice before the sheet
 * closes.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.my_pin.bottom_sheets.manage_pin.bottom_sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.button.TextButton

import events.ManagePinEvent

import theme.AppTheme

/**
 * onEvent defaults to an empty lambda, so a caller that leaves it out gets buttons that only close
 * the sheet.
 */
@Composable
fun UseSeparatePinsBottomSheet(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    onEvent: (ManagePinEvent) -> Unit = {},
) {

    // The outer column paints the background over the caller's modifier, and the inner column adds
    // padding and centres the content.
    Column(
        modifier = modifier.background(AppTheme.colors.background.primary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 32.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Text(
                text = stringResource(id = R.string.manage_pin_are_you_sure_you_want_to_use_more_than_one_pin),
                style = AppTheme.typography.bodyLarge,
                color = AppTheme.colors.text.primary,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(56.dp))

            // Sends UseSeparatePins before calling onDismiss, so the choice reaches the parent
            // first.
            BmxButton(
                text = stringResource(R.string.manage_pin_yes_use_separate_pins),
                onClick = {
                    // handle the user's response to the bottom sheet by calling back to the parent context
                    onEvent(ManagePinEvent.UseSeparatePins)
                    onDismiss()
                }
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Passes true to UseOnePin, and the event's handler decides what that flag means.
            TextButton(
                text = stringResource(R.string.manage_pin_give_me_one_6_digit_pin_instead),
                onClick = {
                    // handle the user's response to the bottom sheet by calling back to the parent context
                    onEvent(ManagePinEvent.UseOnePin(true))
                    onDismiss()
                }
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Sends no event, so the parent only sees the sheet being dismissed.
            TextButton(
                text = stringResource(R.string.manage_pin_cancel),
                onClick = {
                    // handle the user's response to the bottom sheet by calling back to the parent context
                    onDismiss()
                }
            )

        }
    }
}
