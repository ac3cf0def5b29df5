/*
 * Wraps caller content in a full-width footer panel that casts a faint shadow upward onto whatever
 * sits above it. An outer box draws the shadow, and an inner box paints the panel background and
 * centres the content.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elnorel.elnorel.utils.compose.shadowCustom
import theme.AppTheme

@Composable
fun SupportFooter(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {}
) {
    // The negative Y offset casts the 5%-black shadow above the footer instead of below it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadowCustom(
                color = Color.Black.copy(alpha = 0.05f),
                offsetY = (-5).dp,
                blurRadius = 10.dp
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Padding comes before background, so a 5dp unpainted strip sits above the panel colour.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(top = 5.dp)
                .background(AppTheme.colors.panel.background),
            contentAlignment = Alignment.Center
        ) {
            // Content runs in the inner BoxScope, so it is centred unless it aligns itself.
            content()
        }
    }
}
