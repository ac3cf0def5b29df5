/*
 * Builds an error sheet with one button by handing ErrorBottomSheet a content lambda that adds a
 * gap and a button calling the caller's action.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import app.ui.button.BmxButton as Button

@Composable
fun ErrorWithSingleActionBottomSheet(
    modifier: Modifier = Modifier,
    message: String = "",
    buttonText: String = "",
    icon: Int = R.drawable.ic_bottom_error,
    action: () -> Unit = {},
) {
    ErrorBottomSheet(
        modifier = modifier,
        message = message,
        icon = icon,
        {
            // The gap is 32dp + 24dp = 56dp between the message and the button.
            Spacer(modifier = Modifier.height(32.dp + 24.dp))

            Button(buttonText, onClick = action)
        }
    )
}
