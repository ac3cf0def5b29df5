/*
 * Renders a read-only detail view for one visitor log entry, driven entirely by the BmxPeltaLin
 * passed in and holding no state of its own. A header with a close button sits above a padded
 * column showing the entry's creation time, front desk station, approval method, optional name and
 * a photo loaded from a URL. Dismissal is left to the caller through onBack, and formatDate turns
 * the nullable creation time into display text.
 */
package com.elnorel.elnorel.ui.door_activity.visitor_logs.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxPeltaLin
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsHeader
import com.elnorel.elnorel.ui.compose.theme.AppTheme

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only the entry is required; because onBack defaults to a no-op, the close button does nothing
 * unless the caller passes a handler.
 */
@Composable
fun PeltaLinDetailsScreen(
    peltaLin: BmxPeltaLin,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The close button is supplied through modifierList with showActions set to true, and
        // tapping it only calls onBack.
        BmxDetailsHeader(
            title = stringResource(id = R.string.visitor_logs_visitor_detail),
            showActions = true,
            modifierList = {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .padding(start = 24.dp)
                        .size(20.dp),
                    content = { Icon(imageVector = Icons.Filled.Close, contentDescription = null) },
                )
            },
        )

        Spacer(modifier = Modifier.height(10.dp))

        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null createdAt makes formatDate return an empty string, so this row renders with
            // no text.
            Text(
                text = formatDate(peltaLin.createdAt),
                style = AppTheme.typography.title,
                fontSize = 20.sp,
                color = AppTheme.colors.text.primary,
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Fall back to a generic front desk label when no station name is set
            val frontDeskStationName = if (peltaLin.frontDeskStationName.isNullOrBlank()) {
                stringResource(R.string.visitor_logs_fds)
            } else {
                peltaLin.frontDeskStationName
            }
            Text(
                text = frontDeskStationName,
                style = AppTheme.typography.body,
                color = AppTheme.colors.text.secondary,
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = stringResource(peltaLin.approvalMethod.stringRes),
                style = AppTheme.typography.caption,
                color = AppTheme.colors.text.tertiary,
            )

            // The spacer is inside the check so that a missing or blank name leaves no extra 6 dp
            // gap below the approval method.
            if (!peltaLin.name.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(6.dp))

                Text(
                    text = peltaLin.name,
                    style = AppTheme.typography.caption,
                    color = AppTheme.colors.text.tertiary,
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // FillWidth scales the image to the column width while keeping its aspect ratio, and
            // the clip rounds its corners at 8 dp.
            AsyncImage(
                model = peltaLin.mediumImageUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.FillWidth,
            )
        }
    }
}

private fun formatDate(date: Date?): String {
    // A new formatter is built on each call, so no SimpleDateFormat instance is shared, since that
    // class is not thread-safe. Locale.US keeps the weekday names and the AM/PM marker in English
    // whatever the device locale, and the device's default time zone is used.
    val format = SimpleDateFormat("EEE, MM/dd/yyyy 'at' hh:mm a", Locale.US)
    // date.time is the time in epoch milliseconds, which DateFormat.format accepts as a Number and
    // formats the same as the Date itself.
    return if (date == null) "" else format.format(date.time)
}
