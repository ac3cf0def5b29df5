/*
 * Shows the details of one BmxPeltaLin. A header with a centred title and a back button that calls
 * onBack comes first. Below it, a padded column shows the logged time, the front desk station
 * name, the approval method, the name when one is present, and an image loaded from the medium
 * image URL. Private helpers at the end adapt DetailsHeader to this screen and format the logged
 * time.
 */
package o9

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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import com.elnorel.elnorel.model.domain.BmxPeltaLin
import com.fullstory.compose.fsMask
import theme.AppTheme as ThemeAccessor
import component.header.DetailsHeader
import java.util.Date
import java.text.SimpleDateFormat
import java.util.Locale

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
        BmxDetailsHeader(
            title = stringResource(R.string.visitor_logs_visitor_detail),
            centered = true,
            back = {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .padding(start = 24.dp)
                        .size(20.dp),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                    )
                }
            },
        )

        Spacer(Modifier.height(HEADER_SPACER_HEIGHT))

        Column(
            modifier = Modifier.padding(CONTENT_PADDING),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val theme = ThemeAccessor
            Text(
                text = formatPeltaLinDate(peltaLin.loggedAt),
                color = theme.colors.text.primary,
                lineHeight = 20.sp,
                style = theme.typography.headline,
            )
            Spacer(Modifier.height(16.dp))
            // orEmpty turns null into an empty string, so ifBlank replaces both null and
            // whitespace-only names with the default front desk label. For example, null or "  "
            // shows the resource text, while "Lobby" shows Lobby.
            Text(
                text = peltaLin.frontDeskStationName.orEmpty().ifBlank { stringResource(R.string.visitor_logs_fds) },
                color = theme.colors.text.secondary,
                style = theme.typography.subtitle,
            )
            Spacer(Modifier.height(16.dp))
            // approvalMethod carries its own string resource id, so this line needs no per-method
            // branching to pick a label.
            Text(
                text = stringResource(peltaLin.approvalMethod.stringRes),
                color = theme.colors.text.tertiary,
                style = theme.typography.body,
            )
            // The 6 dp spacer and the name are added together, and only when the name has
            // non-whitespace text. A missing name therefore leaves no extra gap before the 24 dp
            // spacer.
            if (!peltaLin.name.isNullOrBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = peltaLin.name.orEmpty(),
                    // The visitor's name is masked in session recordings.
                    modifier = Modifier.fsMask(),
                    color = theme.colors.text.tertiary,
                    style = theme.typography.body,
                )
            }
            Spacer(Modifier.height(24.dp))
            // FillWidth scales the image to the column's full width and lets its height follow the
            // image's aspect ratio. The clip rounds the corners.
            AsyncImage(
                model = peltaLin.mediumImageUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    // The visitor's photo is masked in session recordings.
                    .fsMask(),
                contentScale = ContentScale.FillWidth,
            )
        }
    }
}

/**
 * A null date yields an empty string, so the headline Text is still composed, just empty, and the
 * spacing below it stays the same. The hh field pads hours to two digits, so 3:05 in the afternoon
 * shows as 03:05 PM.
 */
private fun formatPeltaLinDate(date: Date?): String =
    date?.let { formatDate(it) }.orEmpty()

/**
 * This gap is added to the 16 dp content padding, so the first line of text starts 26 dp below the
 * header.
 */
private val HEADER_SPACER_HEIGHT = 10.dp

/**
 * Applied on all four sides of the inner column, this also insets the image 16 dp from the outer
 * column's edges.
 */
private val CONTENT_PADDING = 16.dp

// The header with a back button under the name and parameters that this screen gives it.
@Composable
private fun BmxDetailsHeader(title: String, centered: Boolean, back: @Composable () -> Unit) =
    DetailsHeader(title = title, alignment = if (centered) Alignment.Center else Alignment.CenterStart, startContent = { back() })

// The log time as the visitor-log screens show it (12-hour, English weekday and AM/PM).
private fun formatDate(date: Date): String = SimpleDateFormat("EEE, MM/dd/yyyy 'at' hh:mm a", Locale.US).format(date)
