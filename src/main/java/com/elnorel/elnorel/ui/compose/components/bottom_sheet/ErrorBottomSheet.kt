/*
 * Draws an error panel for a bottom sheet: a surface-coloured outer column wraps a padded, centred
 * inner column that stacks a 100dp icon, a gap, the centred message and then any caller content,
 * so that content shares the padding and centring.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.R
import theme.AppTheme

@Composable
fun ErrorBottomSheet(
    modifier: Modifier = Modifier,
    message: String = "",
    icon: Int = R.drawable.ic_bottom_error,
    content: @Composable ColumnScope.() -> Unit = {}
) {
    // Only the outer column takes the caller's modifier and paints the theme surface colour, so
    // the caller's size and shape settings control the whole panel.
    Column(
        modifier = modifier
            .background(AppTheme.colors.base.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 32.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription makes the icon decorative for accessibility services; the
            // fixed height reserves the same vertical space whatever drawable is passed.
            Image(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.height(100.dp)
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = message,
                color = AppTheme.colors.base.onSurface,
                style = AppTheme.typography.body1,
                textAlign = TextAlign.Center
            )

            // Caller content is drawn last, below the message and inside the padded column, so it
            // is also centred horizontally.
            content()
        }
    }
}
