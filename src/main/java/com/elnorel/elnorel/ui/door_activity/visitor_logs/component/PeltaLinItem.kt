/*
 * Renders one visitor log row from a BmxPeltaLin. The row shows a user image, the front-desk
 * station name with the approval method beneath it, and the logged time at the far end, with a
 * divider below. Data moves one way from the model into Compose text. The private formatTime
 * helper turns the nullable loggedAt into a string.
 */
package com.elnorel.elnorel.ui.door_activity.visitor_logs.component

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import util.CalendarCopier
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxPeltaLin
import com.elnorel.elnorel.ui.compose.components.logo.UserLogo
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import java.util.Date

@Composable
fun PeltaLinItem(
    peltaLin: BmxPeltaLin,
    modifier: Modifier = Modifier
) {
    // Context is read here, during composition, because formatTime is a plain function and cannot
    // read LocalContext itself.
    val context = LocalContext.current
    Column(modifier, Arrangement.Top, Alignment.Start) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            UserLogo(userImageUrl = peltaLin.thumbImageUrl) {
                Icon(Icons.Filled.Person, contentDescription = null)
            }
            Spacer(Modifier.width(12.dp))
            // fillMaxWidth(.75f) limits the text column to three quarters of the width the Row
            // offers it, which leaves room for the time text.
            Column(
                modifier = Modifier.fillMaxWidth(.75f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null or blank station name falls back to the visitor_logs_fds string resource,
                // so the title is never shown blank.
                Text(
                    text = peltaLin.frontDeskStationName?.takeIf { it.isNotBlank() }
                        ?: stringResource(R.string.visitor_logs_fds),
                    color = AppTheme.colors.text.primary,
                    style = AppTheme.typography.subtitle1
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = stringResource(peltaLin.approvalMethod.stringRes),
                    color = AppTheme.colors.text.secondary,
                    style = AppTheme.typography.body2,
                )
            }
            // weight(1f) takes all leftover width in the Row, which pushes the time text to the
            // row's end edge.
            Spacer(Modifier.weight(1f))
            Text(
                text = formatTime(context, peltaLin.loggedAt),
                color = AppTheme.colors.text.tertiary,
                lineHeight = 17.sp,
                style = AppTheme.typography.body1,
            )
        }
        Divider(color = AppTheme.colors.border.default)
    }
}

private fun formatTime(context: Context, date: Date?): String {
    // A missing timestamp gives an empty string, so the time slot renders empty instead of
    // failing.
    if (date == null) return ""

    // date.time passes epoch milliseconds to CalendarCopier.formatDateTime, which builds the
    // displayed text.
    return CalendarCopier.formatDateTime(context, date.time)
}
