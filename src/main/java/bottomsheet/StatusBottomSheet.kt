/*
 * Draws a status panel: a colored outer column wraps a padded, centered inner column holding an
 * optional image, a title, an optional message and fixed bottom space.
 */
package bottomsheet

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.ThemeAccessor

/**
 * Defaults give a "Saving..." title on the theme surface color; the caller's modifier reaches only
 * the outer column.
 */
@Composable
fun showStatusSheet(
    modifier: Modifier = Modifier,
    title: String = "Saving...",
    message: String? = null,
    @DrawableRes image: Int? = null,
    color: Color = ThemeAccessor.colors.surface,
) {
    Column(
        modifier = modifier.background(
            color = color,
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Padding is 24dp at the sides and 32dp top and bottom; full width lets children center
        // across the whole sheet.
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 32.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Image
            if (image != null) {
                // A null content description marks the image as decorative for accessibility
                // services.
                Image(
                    painter = painterResource(image),
                    contentDescription = null,
                    modifier = Modifier.height(100.dp)
                )
            }

            // Title
            Spacer(modifier = Modifier.height(16.dp))
            // The 16dp spacer above stays even without an image, so the title always sits 16dp
            // below the top padding.
            Text(
                text = title,
                color = ThemeAccessor.colors.onSurface,
                textAlign = TextAlign.Center,
                style = ThemeAccessor.typography.title,
            )

            // Message
            if (message != null) {
                // The spacer is inside the null check, so no 8dp gap appears when there is no
                // message.
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = message,
                    color = ThemeAccessor.colors.onSurface,
                    textAlign = TextAlign.Center,
                    style = ThemeAccessor.typography.body,
                )
            }
            // Content therefore ends 52dp plus the 32dp padding, 84dp in all, above the bottom
            // edge.
            Spacer(modifier = Modifier.height(52.dp))
        }
    }
}
