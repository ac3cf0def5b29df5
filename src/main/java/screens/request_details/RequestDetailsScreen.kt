/*
 * Renders the details of a sent support request in Jetpack Compose: a header whose back action
 * reports a null destination, a banner thanking the user, then the send date and the request
 * message. RequestDetailsScreen builds the layout, ThanksMessage picks the banner text based on
 * the email, and formatSentDate turns the epoch-millisecond timestamp into the date text. No state
 * is held, and everything shown comes from the parameters.
 */
package screens.request_details

import account.support.components.SupportScreenHeader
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
import app.compose.logo.LogoRounded as AppLogo
import app.theme.ButterflyThemeAccessor as AppTheme
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.support.SupportDestination
import analytics.events.format
import java.util.Date

/**
 * Takes the message text, the send time in epoch milliseconds and the user's email, which may be
 * empty. onDestination defaults to ignore, so without a handler a back press does nothing.
 */
@Composable
fun RequestDetailsScreen(
    message: String,
    sentMillis: Long,
    userEmail: String,
    modifier: Modifier = Modifier,
    onDestination: (SupportDestination?) -> Unit = ::ignore,
) {
    Column(
        modifier = modifier.background(AppTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SupportScreenHeader(
            title = stringResource(R.string.request_details),
            onBack = { onDestination(null) },
        )
        // weight(1f) lets this column take all the height left below the header, and it only works
        // inside the enclosing Column's scope.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            ThanksMessage(
                modifier = Modifier.fillMaxWidth(),
                email = userEmail,
            )
            Column(
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The formatted date is passed as the argument of the request_details_sent_date
                // string resource.
                Text(
                    text = stringResource(R.string.request_details_sent_date, formatSentDate(sentMillis)),
                    color = AppTheme.colors.text.primary,
                    style = AppTheme.typography.headlineSmall.copy(
                        fontWeight = FontWeight.Medium,
                        lineHeight = 22.sp,
                    ),
                )
                Spacer(modifier = Modifier.height(14.dp))
                Text(
                    text = message,
                    color = AppTheme.colors.text.primary,
                    style = AppTheme.typography.body,
                )
            }
        }
    }
}

/**
 * Lays out the logo, a 16 dp gap and the thanks text, centered vertically on the secondary
 * background.
 */
@Composable
private fun ThanksMessage(
    modifier: Modifier = Modifier,
    email: String,
) {
    Row(
        modifier = modifier.background(AppTheme.colors.background.secondary).padding(
            vertical = 12.dp,
            horizontal = 24.dp,
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        AppLogo(bordered = false, background = AppTheme.colors.surface)
        Spacer(modifier = Modifier.width(16.dp))
        Text(
            text = if (email.isNotEmpty()) {
                stringResource(R.string.request_details_thanks_message_email_s, email)
            } else {
                stringResource(R.string.request_details_thanks_message)
            },
            color = AppTheme.colors.text.primary,
            style = AppTheme.typography.bodySmall.copy(lineHeight = 22.sp),
        )
    }
}

private fun ignore(destination: SupportDestination?) {}

/**
 * Wraps the millis in java.util.Date and uses the imported format extension for the text, so 0
 * becomes the Date at the Unix epoch.
 */
private fun formatSentDate(millis: Long): String = java.util.Date(millis).format()
