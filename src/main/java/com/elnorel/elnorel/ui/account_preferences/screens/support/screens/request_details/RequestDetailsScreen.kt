/*
 * Shows the details of one support request: a header whose back press is reported to onAction, a
 * banner thanking the user, then the sent date and the message text. The screen holds no state of
 * its own. The caller passes the message, the send time and the user's email, and receives
 * navigation through onAction. ThanksMessage builds the banner, and formatSentDate turns the raw
 * send time into the text placed in the date line.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.request_details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.support.SupportAction
import com.elnorel.elnorel.ui.account_preferences.screens.support.components.supportScreenHeader
import com.elnorel.elnorel.ui.compose.components.logo.BmxLogoRounded

import formatting.toDisplayString
import theme.AppTheme

import java.util.Date

@Composable
fun RequestDetailsScreen(
    message: String,
    sentDate: Long,
    userEmail: String,
    modifier: Modifier = Modifier,
    onAction: (action: SupportAction?) -> Unit = {}
) {
    Column(
        modifier = modifier
            .background(AppTheme.colors().palette().background()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        supportScreenHeader(
            title = stringResource(R.string.request_details),
            onBack = {
                // The header's back action is reported without a specific action
                onAction(null)
            }
        )
        // weight(1f) gives this column the height left over after the header, so the body fills
        // the rest of the outer Column instead of sizing to its content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ThanksMessage(
                modifier = Modifier
                    .fillMaxWidth(),
                email = userEmail
            )
            Column(
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // formatSentDate's result is passed as the format argument of the
                // request_details_sent_date string resource, so that resource must hold one
                // placeholder for it.
                Text(
                    text = stringResource(R.string.request_details_sent_date, formatSentDate(sentDate)),
                    color = AppTheme.colors().palette().textPrimary(),
                    style = AppTheme.typography().headline().copy(
                        fontWeight = FontWeight.Medium,
                        lineHeight = 22.sp
                    )
                )
                Spacer(modifier = Modifier.height(14.dp))
                Text(
                    text = message,
                    color = AppTheme.colors().palette().textSecondary(),
                    style = AppTheme.typography().body()
                )
            }
        }
    }
}

@Composable
private fun ThanksMessage(
    modifier: Modifier = Modifier,
    email: String
) {
    // The banner draws on the surface colour while the logo is tinted with the background colour,
    // so the logo contrasts with the strip behind it.
    Row(
        modifier = modifier
            .background(AppTheme.colors().palette().surface())
            .padding(
                horizontal = 24.dp,
                vertical = 12.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BmxLogoRounded(
            hasBorder = false,
            color = AppTheme.colors().palette().background()
        )
        Spacer(modifier = Modifier.width(16.dp))
        val text = if (email.isNotEmpty()) {
            stringResource(R.string.request_details_thanks_message_email_s, email)
        } else {
            stringResource(R.string.request_details_thanks_message)
        }
        Text(
            text = text,
            color = AppTheme.colors().palette().textSecondary(),
            style = AppTheme.typography().caption().copy(
                lineHeight = 22.sp
            )
        )
    }
}

/**
 * Date(Long) reads sentDate as milliseconds since the Unix epoch, so a value in seconds would show
 * a time close to 1970.
 */
private fun formatSentDate(sentDate: Long): String {
    return Date(sentDate).toDisplayString()
}
