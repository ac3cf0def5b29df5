/*
 * Shows a status message sheet with an optional image, a large centered title and an optional
 * smaller subtitle, stacked on the given background color. The outer Column carries the caller's
 * modifier and background, while the inner Column adds 24dp side and 32dp vertical padding and
 * centers its children. Both text lines use the theme's primary text color.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import theme.AppTheme

@Composable
fun StatusBottomSheet(
    modifier: Modifier = Modifier,
    text: String = "Saving...",
    subtitle: String? = null,
    imageRes: Int? = null,
    backgroundColor: Color = AppTheme.colors.neutral.background,
) {
    Column(
        modifier = modifier.background(backgroundColor),
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier =
                Modifier
                    .padding(horizontal = 24.dp, vertical = 32.dp)
                    .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The image is drawn only when a resource id is given, at a fixed height of 100dp; its
            // null content description marks it as decorative for accessibility.
            if (null != imageRes) {
                Image(
                    painter = painterResource(id = imageRes),
                    contentDescription = null,
                    modifier = Modifier.height(100.dp),
                )
            }

            // This 16dp gap is placed even when there is no image, so the title is always set
            // below the top padding by this amount.
            Spacer(Modifier.height(16.dp))

            Text(
                text = text,
                color = AppTheme.colors.neutral.textPrimary,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.titleLarge,
            )

            // The subtitle and its 8dp gap are left out together, so no extra space appears when
            // it is null.
            if (null != subtitle) {
                Spacer(Modifier.height(8.dp))

                Text(
                    text = subtitle,
                    color = AppTheme.colors.neutral.textPrimary,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.bodyMedium,
                )
            }

            // Adds 52dp below the text on top of the 32dp vertical padding.
            Spacer(Modifier.height(52.dp))
        }
    }
}
