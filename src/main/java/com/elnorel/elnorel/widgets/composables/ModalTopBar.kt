/*
 * Draws a 70 dp header with a centered title, an optional icon button at the right edge and a 1 dp
 * divider underneath. The button appears only when a painter is given, and tapping it calls
 * onBackClick.
 */
package com.elnorel.elnorel.widgets.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import u7.AppTheme

/**
 * With no navigationIcon the bar shows only the title, and onBackClick is never invoked.
 */
@Composable
fun ModalTopBar(
    title: String,
    navigationIcon: Painter? = null,
    onBackClick: () -> Unit = {}
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A Box lets the title and the button align independently in the same fixed-height area,
        // so the title stays centered whether or not the button is shown.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(70.dp)
                .background(AppTheme.colors.base.background)
        ) {
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = AppTheme.colors.base.text,
                style = AppTheme.typography.body,
            )

            // A null painter skips the button entirely; otherwise it sits at CenterEnd, inset 16
            // dp from the right.
            navigationIcon?.let { icon ->
                IconButton(
                    onClick = onBackClick,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 16.dp)
                ) {
                    Icon(
                        painter = icon,
                        contentDescription = null,
                        tint = AppTheme.colors.neutral.icon
                    )
                }
            }
        }
        // The divider sits below the Box in the Column, as a 1 dp line in the theme divider color.
        Divider(
            color = AppTheme.colors.neutral.divider,
            thickness = 1.dp
        )
    }
}
