package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnorel.elnorel.R
import theme.AppTheme

/**
 * Equality rests on phoneNumber alone, so the content is recomposed only when the number changes.
 */
private data class EditPhoneBottomSheetContent(
    private val phoneNumber: String
) {

    /**
     * The editable field arrives as a slot, so the title, the field and the divider share one
     * full-width column.
     */
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {

        // START COLUMN PHONE INPUT
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // START TEXT PHONE INPUT TITLE
            Text(
                text = stringResource(R.string.account_preferences_phone_number_country),
                color = AppTheme.colors.base.text,
                style = AppTheme.typography.title.copy(
                    fontSize = 18.sp
                )
            )
            // The 10 dp gap above the field and the 6 dp gap below it separate the title and the
            // divider from the input.
            Spacer(Modifier.height(10.dp))
            // END TEXT PHONE INPUT TITLE


            // START BASIC TEXT FIELD

            Box(
                Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {

                // innerTextField is placed only while phoneNumber is non-empty; otherwise a Text
                // in the placeholder color stands in its spot.
                if (phoneNumber.isEmpty()) {
                    Text(
                        text = phoneNumber,
                        color = AppTheme.colors.base.placeholder,
                        style = AppTheme.typography.body
                    )
                } else {
                    // basic text field content
                    innerTextField()
                }

            }
            // END BASIC TEXT FIELD

            Spacer(Modifier.height(6.dp))

            // START DIVIDER
            Divider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = AppTheme.colors.base.divider
            )
            // END DIVIDER


        }
        // END COLUMN PHONE INPUT
    }
}
