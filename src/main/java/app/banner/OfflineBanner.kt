/*
 * Draws a full-width banner on a fixed background color: a Wi-Fi-off icon at the start, a small
 * gap, then a column with a bold title over a message. Padding, gaps and the icon size all come
 * from the theme's spacing scale, so changing those dimensions resizes the banner.
 */
package app.banner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.theme.ButterflyThemeAccessor
import app.theme.swatch90
import com.elnorel.elnorel.R

/**
 * Title and message default to string resources resolved during composition. The caller's modifier
 * comes first in the chain, so the width, background and padding are added after it.
 */
@Composable
fun ConnectivityBanner(
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.cameras_you_are_not_connected_title),
    message: String = stringResource(R.string.cameras_you_are_not_connected_message)
) {
    val gutter = ButterflyThemeAccessor.dimens.spacing
    // Background is applied before padding, so the padded area is filled with the color too.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFFFFF8E0))
            .padding(horizontal = gutter.medium, vertical = gutter.small)
    ) {
        // The content description is a fixed literal, not a localized string resource.
        Icon(
            imageVector = Icons.Default.WifiOff,
            contentDescription = "No Internet",
            tint = ButterflyThemeAccessor.colors.onWarning,
            modifier = Modifier.size(gutter.extraLarge)
        )
        Spacer(modifier = Modifier.width(gutter.small))
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(gutter.extraSmall)
        ) {
            // The explicit fontSize and color override whatever the body typography style sets,
            // and the message Text does the same.
            Text(
                text = title,
                style = ButterflyThemeAccessor.typography.body,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                fontSize = 16.sp
            )
            Text(
                text = message,
                style = ButterflyThemeAccessor.typography.body,
                color = swatch90,
                fontSize = 16.sp
            )
        }
    }
}
