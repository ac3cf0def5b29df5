/*
 * Holds composable lambdas as shared single values, so screens can reuse the same lambda instances
 * instead of creating new ones when they recompose. The nested object groups the label used by the
 * report-error bottom sheet.
 */
package com.elnorel.elnorel.ui.errors

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.compose.theme.AppTheme

internal object ComposableSingletons {
    /**
     * A close icon tinted with the current theme's icon colour.
     */
    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_close_x_bmx),
            contentDescription = "Close",
            tint = AppTheme.current.colors.icon
        )
    }

    /**
     * Content that draws nothing, for optional slots.
     */
    val emptyLambda: @Composable () -> Unit = {}

    object ReportErrorBottomSheetModal {
        /**
         * Uses a RowScope receiver, so it fits a button's content slot and shows a bold, centred
         * label.
         */
        val buttonTextLambda: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(id = R.string.support_no_thanks),
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
        }
    }
}
