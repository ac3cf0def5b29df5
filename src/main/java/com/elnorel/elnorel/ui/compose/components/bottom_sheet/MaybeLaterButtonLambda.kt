/*
 * RowScope composable that shows the maybe-later string resource in AppTheme's current text color.
 * The text is looked up through stringResource during composition, so it follows the active
 * locale.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import theme.AppTheme

private val maybeLaterButtonLambda: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(id = R.string.bluetooth_bottom_sheet_button_maybe_later),
            color = AppTheme.current.colors.text,
        )
    }
