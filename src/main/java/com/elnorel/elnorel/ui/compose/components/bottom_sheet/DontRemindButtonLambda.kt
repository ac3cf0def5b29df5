/*
 * Holds a composable with a RowScope receiver, so it fits a row-content slot. It shows the "don't
 * remind" string resource in AppTheme's current text color, looked up through stringResource at
 * composition time.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import theme.AppTheme

private val dontRemindButtonLambda: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(id = R.string.bluetooth_bottom_sheet_lock_door_dont_remind),
            color = AppTheme.current.colors.text,
        )
    }
