/*
 * Renders one log row for a BmxPeltaLin: a logo, the front desk station name above the approval
 * method, and the logged time at the right edge, with a divider beneath. The composable holds no
 * state of its own and reads only the passed model and the app theme. formatDate turns the
 * nullable timestamp into the text shown on the right.
 */
package app.peltalin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.compose.logo.UserLogo
import theme.AppTheme
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxPeltaLin
import com.fullstory.compose.fsMask
import app.datetime.DateFormatter
import java.util.Date

@Composable
fun PeltaLinItem(
    peltaLin: BmxPeltaLin,
    modifier: Modifier = Modifier
) = Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // A missing image URL becomes an empty string before reaching UserLogo, and the content
        // lambda hands it the resident icon.
        UserLogo(
            imageUrl = peltaLin.mediumImageUrl.orEmpty(),
            modifier = Modifier.fsMask(),
            content = { PeltaLinIcons.resident() }
        )

        Spacer(modifier = Modifier.width(12.dp))

        // Limits the text column to 75% of the width it is offered, leaving room for the date on
        // the same row.
        Column(
            modifier = Modifier.fillMaxWidth(0.75f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null, empty or whitespace-only name such as "  " fails the isNotBlank check, so
            // the generic front desk string resource is shown instead.
            Text(
                text = peltaLin.frontDeskStationName?.takeIf(String::isNotBlank)
                    ?: stringResource(R.string.visitor_logs_fds),
                color = AppTheme.colors.text.primary,
                style = AppTheme.typography.subtitle
            )

            Spacer(modifier = Modifier.height(2.dp))

            Text(
                text = stringResource(peltaLin.approvalMethod.stringRes),
                color = AppTheme.colors.text.secondary,
                style = AppTheme.typography.body
            )
        }

        // The weighted spacer takes all leftover row width, pushing the date text to the trailing
        // edge.
        Spacer(modifier = Modifier.weight(1.0f))

        Text(
            text = formatDate(peltaLin.loggedAt),
            color = AppTheme.colors.text.tertiary,
            style = AppTheme.typography.caption,
            lineHeight = 17.sp
        )
    }

    Divider(
        color = AppTheme.colors.divider
    )
}

/**
 * A null date yields an empty string, so the date Text stays blank; a non-null date goes to
 * DateFormatter with false as its second argument.
 */
private fun formatDate(date: Date?): String =
    date?.let { DateFormatter.format(it, false) }.orEmpty()
