/*
 * Draws one support request list entry: a bordered rounded logo, a one-line message, the date,
 * then a full-width divider under the row.
 */
package app.support.requestlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.compose.logo.LogoRounded
import app.theme.ThemeAccessor

@Composable
fun SupportRequestItem(
    message: String,
    date: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) = Column(modifier = modifier) {

    // The clickable comes before the padding, so the tap area includes the padding, while the
    // divider below stays outside it.
    Row(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        LogoRounded(bordered = true)
        Spacer(modifier = Modifier.width(6.dp))
        // Weight 1f gives the message only the width left after the logo, spacer and date, so a
        // long message is ellipsized and the date stays whole.
        Text(
            message, color = ThemeAccessor.colors.text.primary,
            modifier = Modifier.weight(1f),
            style = ThemeAccessor.typography.body,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
        Text(
            date, color = ThemeAccessor.colors.text.secondary,
            modifier = Modifier.padding(start = 6.dp),
            style = ThemeAccessor.typography
                .caption.copy(fontSize = 13.sp)
        )
    }

    Divider(color = ThemeAccessor.colors.divider)
}
